/*
 * Inflates the image-creation layout into the container without attaching it, fills the path box
 * with MainActivity.SDHOME + "/Qemu", and sets no listeners.
 */
package cn.fendador;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

public class NewFragment extends Fragment{
    private View view;
    private EditText nameBox,pathBox,sizeBox;
    private Button choosef;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Unlike Createimg, nothing is cached, so a new view is inflated on every call.
        view=inflater.inflate(R.layout.create_img,container,false);
        pathBox=(EditText)view.findViewById(R.id.createimgEditText);
        pathBox.setText(MainActivity.SDHOME+"/Qemu");
        nameBox=(EditText)view.findViewById(R.id.nam);
        sizeBox=(EditText)view.findViewById(R.id.siz);
        return view;
    }
    
}
