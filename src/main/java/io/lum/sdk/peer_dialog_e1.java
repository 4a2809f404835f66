/*
 * Shows a two-option radio choice in place of separate buttons, then routes the dialog's opt_in
 * action to the parent's opt_in or opt_out depending on the choice. init builds the option texts,
 * registers the options under codes 1 and 4 in m_opts, and applies the starting selection. Each
 * click calls toggle_opt_style, which restyles both radios and the main button and records the
 * code in the inherited m_radio_choice. opt_in reads that code later, so every code in m_opts must
 * match what opt_in checks.
 */
package io.lum.sdk;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class peer_dialog_e1 extends peer_dialog
{
    /**
     * Set only in init; toggle_opt_style writes to both, so it must not run before init.
     */
    private TextView m_btn_label;
    private View 	 m_btn;

    private Drawable m_bg_radio_on;
    private Drawable m_bg_radio_off;

    /**
     * Option code to radio button; the same codes are stored in m_radio_choice.
     */
    private HashMap<Integer,RadioButton> m_opts = new HashMap<Integer,RadioButton>();

    /**
     * Becomes true on the first configuration change and is never reset; it changes padding in
     * init_opt_btn.
     */
    private boolean m_rotated = false;

    private String get_opt_txt(int main_txt_id, int sub_txt_id)
    {
	// For main text "A" and sub text "B" this yields "A (B)".
	String s = "%s (%s)";
	return String.format(s, getString(main_txt_id), getString(sub_txt_id));
    }

    private String get_opt_in_txt()
    {
	int txt_id;
	// PAY, ADS and LIMITED each get their own label; any other value falls back to the parent's
	// peer text.
	switch (peer_dialog.m_btn_not_peer_txt)
	{
	    case PAY:
		txt_id = R.string.lumsdk_free_app;
		break;
	    case ADS:
		txt_id = R.string.lumsdk_remove_ads;
		break;
	    case LIMITED:
		txt_id = R.string.lumsdk_premium_version;
		break;
	    default:
		txt_id = super.get_peer_txt();
	}

	return get_opt_txt(txt_id, R.string.lumsdk_use);
    }

    private String get_opt_out_txt()
    { return get_opt_txt(super.get_not_peer_txt(), R.string.lumsdk_dont_use); }

    private void init_opt_btn(RadioButton btn)
    {
	int sdk_version = util.sdk_version();
	// Padding is always set above version 16, and at 16 or below only after a rotation; left is 50
	// there and 10 otherwise.
	boolean is_gb = (sdk_version <= 16);
	if (!is_gb || m_rotated)
	{
	    btn.setPadding(is_gb ? 50 : 10, 0, 0, "".equals(
		m_screen_orientation) ? 10 : 0);
	}
    }

    /**
     * Any code with no key in m_opts, such as 0, turns every radio off; only positive codes
     * restyle the button and update m_radio_choice.
     */
    private synchronized void toggle_opt_style(int opt_active)
    {
	// The main button takes the peer style for any positive code, including 4.
	if (opt_active > 0)
	{
	    m_btn.setBackgroundResource(R.drawable.lumsdk_btn_peer);

	    if (peer_dialog.m_btn_color!=0)
		set_btn_peer_bg(m_btn, peer_dialog.m_btn_color);

	    m_btn_label.setTextColor(Color.parseColor("#ffffff"));
	    m_btn_label.setTypeface(null, Typeface.BOLD);

	    m_radio_choice = opt_active;
	}

	for (Map.Entry<Integer,RadioButton> entry : m_opts.entrySet())
	{
	    // The Integer key is unboxed, so this compares values.
	    boolean active = entry.getKey()==opt_active;
	    RadioButton btn = entry.getValue();

	    if (active)
	    {
		btn.setTypeface(null, Typeface.BOLD);
		btn.setButtonDrawable(m_bg_radio_on);
	    }
	    else
	    {
		btn.setTypeface(null, Typeface.NORMAL);
		btn.setButtonDrawable(m_bg_radio_off);
	    }
	}
    }

    protected int get_layout_id()
    { return R.layout.lumsdk_main_e1; }

    @Override
    protected int[] get_colored_text_view_ids()
    {
	int[] colored_text = super.get_colored_text_view_ids();
	int[] new_ids = new int[] {R.id.main_peer, R.id.main_not_peer};

	// A parent list of 3 IDs gives 5 entries, with the two radio IDs at 3 and 4.
	int[] res_ids = Arrays.copyOf(colored_text, colored_text.length +
	    new_ids.length);

	System.arraycopy(new_ids, 0, res_ids, colored_text.length,
	    new_ids.length);
 
	return res_ids;
    }

    @Override
    protected void init(View v)
    {
	super.init(v);

	// With no earlier choice, opt-in is preselected.
	if (m_radio_choice==0)
	    m_radio_choice = 1;

	Resources res = getResources();

	// Loaded before toggle_opt_style, which assigns them to the radios.
	m_bg_radio_off = res.getDrawable(R.drawable.lumsdk_ic_radio_off_light);
	m_bg_radio_on  = res.getDrawable(R.drawable.lumsdk_ic_radio_on_light);

	m_btn = v.findViewById(R.id.btn_peer);

	m_btn_label = v.findViewById(R.id.lumsdk_sub_peer);

	RadioButton btn_peer = v.findViewById(R.id.main_peer);
	RadioButton btn_not_peer = v.
	    findViewById(R.id.main_not_peer);

	btn_peer.setTextColor(peer_dialog.m_txt_color);
	btn_not_peer.setTextColor(peer_dialog.m_txt_color);

	View tos = v.findViewById(R.id.tos);
	tos.setNextFocusDownId(R.id.main_peer);

	btn_peer.setText(get_opt_in_txt());
	btn_not_peer.setText(get_opt_out_txt());

	init_opt_btn(btn_peer);
	init_opt_btn(btn_not_peer);

	// These codes must match the click listeners below and the checks in opt_in.
	m_opts.put(1, btn_peer);
	m_opts.put(4, btn_not_peer);

	btn_peer.setOnClickListener(new View.OnClickListener()
	{
	    @Override
	    public void onClick(View v){ toggle_opt_style(1); }
	});

	btn_not_peer.setOnClickListener(new View.OnClickListener()
	{
	    @Override
	    public void onClick(View v){ toggle_opt_style(4); }
	});

	// Runs after m_opts is filled; earlier, no radio would be styled.
	toggle_opt_style(m_radio_choice);

	// A color of 0 means no custom color is set.
	if (peer_dialog.m_btn_color!=0)
	{
	    set_btn_not_peer_bg(v, R.id.main_not_peer, peer_dialog.m_btn_color);
	    set_btn_not_peer_bg(v, R.id.main_peer, peer_dialog.m_btn_color);
	}
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
	m_rotated = true;
	super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void opt_in(View v)
    {
	// Choice 0 does nothing, 1 opts in, and any other code, such as 4, opts out.
	if (m_radio_choice==0)
	    ;
	else if (m_radio_choice==1)
	    super.opt_in(v);
	else
	    super.opt_out(v);
    }
}
