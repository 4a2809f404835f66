/*
 * Builds a two-button dialog, each button with a help line of a bold title, a dash and a
 * description. The labels depend on util.is_blacklisted and the ADS setting. The help views are
 * appended to both the colored and the plain text ID lists. After layout, both buttons are set to
 * one shared height. set_focus moves focus to the peer button only after set_default_focus.
 */
package io.lum.sdk;

import android.content.res.Resources;
import android.text.Html;
import android.text.Spannable;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Arrays;

public class peer_dialog_e2 extends peer_dialog
{
    /**
     * Written by set_default_focus and read by set_focus.
     */
    private boolean m_def_focus = false;

    private int[] get_extra_ids()
    {
	return new int[] {R.id.lumsdk_help_main_not_peer,
	    R.id.lumsdk_help_main_peer};
    }

    /**
     * Appends dest after src: {a,b} and {c,d} give {a,b,c,d}.
     */
    private int[] merge_ids(int[] src, int[] dest)
    {
	int[]  colored_text = src;
	int[] new_ids = dest;

	int[] res_ids = Arrays.copyOf(colored_text, colored_text.length +
	    new_ids.length);

	System.arraycopy(new_ids, 0, res_ids, colored_text.length,
	    new_ids.length);
 
	return res_ids;
    }

    @Override
    protected int[] get_colored_text_view_ids()
    { return merge_ids(super.get_colored_text_view_ids(), get_extra_ids()); }

    @Override
    protected int[] get_text_view_ids()
    { return merge_ids(super.get_text_view_ids(), get_extra_ids()); }

    protected int get_layout_id()
    { return R.layout.lumsdk_main_e2; }

    @Override
    protected int get_peer_txt()
    {
	int txt;
	// Shows the free-app label unless the device is not blacklisted and the mode is ADS, which
	// shows remove-ads.
	if (util.is_blacklisted() || peer_dialog.m_btn_not_peer_txt!=
	    api.BTN_NOT_PEER_TXT.ADS)
	{
	    txt = R.string.lumsdk_free_app;
	}
	else
	    txt = R.string.lumsdk_remove_ads;

	return txt;
    }

    @Override
    protected int get_not_peer_txt()
    {
	int txt;
	// Follows the same condition as get_peer_txt, giving paid-app or keep-ads.
	if (util.is_blacklisted() || peer_dialog.m_btn_not_peer_txt!=
	    api.BTN_NOT_PEER_TXT.ADS)
	{
	    txt = R.string.lumsdk_paid_app;
	}
	else
	    txt = R.string.lumsdk_keep_ads;

	return txt;
    }

    private Spannable get_help_txt(int title, int descr)
    {
	return (Spannable)Html.fromHtml(String.format("<span><b>%s</b> " +
	    "\u2014 %s</span>", getString(title), getString(descr)));
    }

    @Override
    protected void init(View v)
    {
	super.init(v);

	// Only the not-peer button takes the custom color here.
	if (peer_dialog.m_btn_color!=0)
	    set_btn_peer_bg(v, R.id.btn_not_peer, peer_dialog.m_btn_color);

	TextView help_tv = (TextView)v.findViewById(R.id.lumsdk_help_main_peer);
	help_tv.setText(get_help_txt(get_peer_txt(), R.string.lumsdk_use));
	help_tv = (TextView)v.findViewById(R.id.lumsdk_help_main_not_peer);
	help_tv.setText(get_help_txt(get_not_peer_txt(),
	    R.string.lumsdk_dont_use));

	// after layout, give both buttons the same height
	v.post(new Runnable()
	{
	    @Override
	    public void run()
	    {
		// Heights are read in the posted task because views report 0 before layout.
		int new_height;
		RelativeLayout btn_peer = (RelativeLayout)v.
		    findViewById(R.id.btn_peer);
		RelativeLayout btn_not_peer = (RelativeLayout)v.
		    findViewById(R.id.btn_not_peer);

		Resources res = getResources();
		// getDimension returns pixels as a float, truncated here.
		int min_height = (int)res.getDimension(R.dimen.
		    lumsdk_btn_height);

		// With minimum 48 and heights 40 and 60, both buttons become 60.
		new_height = Math.max(min_height, btn_peer.getHeight());
		new_height = Math.max(new_height, btn_not_peer.getHeight());

		RelativeLayout.LayoutParams layout_params;

		for (RelativeLayout btn : new RelativeLayout[] {btn_peer, btn_not_peer})
		{
		    layout_params = (RelativeLayout.LayoutParams)btn.
			getLayoutParams();

		    layout_params.height = new_height;
		    btn.setLayoutParams(layout_params);
		}
	    }
	});
    }

    @Override
    void set_colors(int peer, int not_and_bdr, int text,
	int toggle_on_text, int toggle_on_bkg, int toggle_off_bkg)
    {
	super.set_colors(peer, not_and_bdr, text,
	    toggle_on_text, toggle_on_bkg, toggle_on_bkg);
    }

    /**
     * Only takes effect if called before set_focus runs.
     */
    public void set_default_focus()
    {
	m_def_focus = true;
    }

    protected void set_focus(View v)
    {
	v = v.findViewById(m_def_focus ? R.id.btn_peer : R.id.lumsdk_void_focus);
	peer_dialog.focus_on(v);
    }
}
