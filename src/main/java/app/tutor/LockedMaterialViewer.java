/*
 * Shows a fixed locked-material notice with a button that opens the activation screen. createView
 * inflates the layout, sets the hint text and wires the button; release and bind are empty, so the
 * panel looks the same for every entry.
 */
package app.tutor;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zenvotro.nicev.RoundButton;
import com.gallatec.qualera.ProActActivity;
import com.gallatec.qualera.R;

import app.subscription.LectureEntry;

public class LockedMaterialViewer extends ViewPanel {
    public LockedMaterialViewer(LectureHost host){
        super(host);
    }

    @Override
    public View createView() {
        View ret = LayoutInflater.from(host.getContext()).inflate(R.layout.lecture_activate_material_viewer,null);
        RoundButton activateButton = (RoundButton)ret.findViewById(R.id.activate_button);
        TextView hintBox = (TextView)ret.findViewById(R.id.detail_box);
        hintBox.setText("This study material is currently locked. To access it, you will need an activation key. Please proceed with activation to unlock and explore this educational content.");
        activateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The intent is built from and started by the host's activity, so the activation
                // screen opens on top of the lecture screen.
                Intent i = new Intent(LockedMaterialViewer.this.host.getActivity(), ProActActivity.class);
                LockedMaterialViewer.this.host.getActivity().startActivity(i);
            }
        });
        return ret;
    }

    @Override
    public void release() {

    }

    @Override
    public void bind(LectureEntry material) {

    }
}
