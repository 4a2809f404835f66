// Stand-in for the peer SDK io.lum.sdk (an outside service, not rebuilt here): the base of its
// choice dialogs. It shows the subclass's layout; the main button (btn_peer) opts in, and the
// choice reaches api's selection listener before the dialog closes.
package io.lum.sdk;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public abstract class peer_dialog extends DialogFragment {

    public enum not_peer_txt { PAY, ADS, LIMITED }

    static not_peer_txt m_btn_not_peer_txt = not_peer_txt.ADS;
    static int m_btn_color = 0;
    static int m_txt_color = 0xff212121;
    protected String m_screen_orientation = "";
    protected int m_radio_choice = 0;

    protected abstract int get_layout_id();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(get_layout_id(), container, false);
        init(v);
        return v;
    }

    protected void init(View v) {
        for (int id : get_colored_text_view_ids()) {
            ((TextView) v.findViewById(id)).setTextColor(m_txt_color);
        }
        v.findViewById(R.id.btn_peer).setOnClickListener(this::opt_in);
    }

    protected int[] get_colored_text_view_ids() {
        return new int[]{R.id.lumsdk_sub_peer};
    }

    protected int get_peer_txt() {
        return R.string.lumsdk_remove_ads;
    }

    protected int get_not_peer_txt() {
        return R.string.lumsdk_keep_ads;
    }

    protected void set_btn_peer_bg(View btn, int color) {
        btn.setBackgroundColor(color);
    }

    protected void set_btn_not_peer_bg(View v, int id, int color) {
        v.findViewById(id).setBackgroundColor(color);
    }

    protected void opt_in(View v) {
        choose(1);
    }

    protected void opt_out(View v) {
        choose(4);
    }

    private void choose(int choice) {
        dismiss();
        api.report(choice);
    }
}
