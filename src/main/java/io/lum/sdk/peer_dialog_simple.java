/*
 * Styles a simple variant of the peer dialog by overriding the base dialog's color, font, layout
 * and size hooks, then recoloring views after the base class has built them in init. Colors come
 * from apply_dark_mode, which takes a dark-mode value and a fallback. The one tinted circle
 * drawable is shared by three views.
 */
package io.lum.sdk;

import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;

/** simple dialog screen */
public class peer_dialog_simple extends peer_dialog {

    /**
     * Returns the base class's font when it is non-null, otherwise the given default, so a
     * configured font overrides the condensed faces below.
     */
    private Typeface get_font(Typeface p_default) {
        Typeface i_font = super.get_font();
        if (i_font != null) {
            return i_font;
        }
        return p_default;
    }

    /** wrap a drawable and tint it with the given color */
    public static Drawable set_tint(Drawable i_drawable, int i_color) {
        // Wrapping is needed before setTint so the tint goes through DrawableCompat on every API
        // level.
        Drawable i_wrap_drawable = DrawableCompat.wrap(i_drawable);
        DrawableCompat.setTint(i_wrap_drawable, i_color);
        return i_wrap_drawable;
    }

//> OVERRIDES
    protected void build_hyperlink(TextView p_link, String p_url) {
        p_link.setOnClickListener(v -> {
            open_browser(p_url);
        });
    }

    protected double get_big_screen_ratio() {
        return .9;
    }

    protected double get_big_screen_text_ratio() {
        return .5;
    }

    @Override protected int get_default_app_name_color() {
        return apply_dark_mode(Color.parseColor("white"), super.get_default_app_name_color());
    }

    @Override protected int get_default_bg_color() {
        return apply_dark_mode(Color.parseColor("black"), super.get_default_bg_color());
    }

    protected int get_default_txt_color() {
        // Fallback is black with alpha 0xfa, slightly translucent.
        return apply_dark_mode(Color.parseColor("white"), Color.parseColor("#fa000000"));
    }

    @Override protected Typeface get_font() {
        return get_font(Typeface.create("sans-serif-condensed", Typeface.NORMAL));
    }

    protected Typeface get_font_accent() {
        return get_font(Typeface.create("sans-serif-condensed", Typeface.BOLD));
    }

    protected int get_layout_id() {
        return R.layout.lumsdk_main_simple;
    }

    protected int get_links_color() {
        // Without dark mode, links take the app name color, so they match the title.
        return apply_dark_mode(Color.parseColor("#26a69a"), m_app_name_color);
    }

    protected double get_small_text_ratio() {
        return .9;
    }

    @Override protected void init(View i_root) {
        // The base init must run first; the coloring below changes views it has already set up.
        super.init(i_root);

        // colors only

        // - - - - - - - - - - - - -
        // screen background

        i_root.findViewById(R.id.lumsdk_bg_bottom).
            setBackgroundColor(m_bg_color);

        // - - - - - - - - - - - - -
        // text color

        // text color with alpha forced to 0xC0
        int i_text_color = (m_txt_color & 0xffffff) | 0xC0000000;
        // For example, a txt color of 0xFF202020 becomes 0xC0202020: the RGB is kept and the alpha
        // is replaced, which dims this one message.
        set_text_color(i_root, R.id.lumsdk_peer_msg_3_2_2, i_text_color);

        // links color
        int[] link_ids = new int[] { R.id.tos, R.id.more_bottom, R.id.more_top };
        // The bound of 3 matches link_ids; keep them in step if ids are added.
        for (int ii = 0; ii < 3; ++ii) {
            set_text_color(i_root, link_ids[ii], get_links_color());
        }

        // - - - - - - - - - - - - -
        // tint the circle drawable to match the text color

        Drawable i_vector = set_tint(
            getResources().getDrawable(R.drawable.lumsdk_circle2),
            m_txt_color
        );

        // The same tinted drawable instance is set as the left compound drawable of both text
        // views and as the image below.
        int[] clips_ids = new int[] { R.id.lumsdk_peer_msg_3_1, R.id.lumsdk_peer_msg_3_3 };
        for (int ii = 0; ii < 2; ++ii) {
            ((TextView)i_root.findViewById(clips_ids[ii])).
                setCompoundDrawablesWithIntrinsicBounds(i_vector, null, null, null);
        }
        ((ImageView)i_root.findViewById(R.id.lumsdk_peer_msg_3_2)).
            setImageDrawable(i_vector);
    }

    /**
     * Left empty, so this variant sets no dynamic strings of its own.
     */
    protected void set_dynamic_strings(View i_root) {
    }
//< OVERRIDES
}
