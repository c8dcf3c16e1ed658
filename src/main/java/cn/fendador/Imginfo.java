/*
 * Form for inspecting an image. Its view is inflated once and cached, four of its fields are made
 * non-typable, and a button opens FileActivity to pick the image file.
 */
package cn.fendador;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

/**
 * 镜像大小检测
 */
public class Imginfo extends Fragment {
    public ACode helper;
    private View infov;
    private EditText editBox;
    public static EditText pth;
    private Button choosef;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        helper = new ACode(getActivity());
        if (infov == null) {
            infov = inflater.inflate(R.layout.imgsize, null);
            pth = (EditText) infov.findViewById(R.id.imgsizeEditText1);
            int[] id_list = new int[] {R.id.imgsizeEditText1, R.id.imgsizeButton1,R.id.imgsizeSpinner1, R.id.imgsizeEditText2};
            // Each listed view is cast to EditText and set to InputType.TYPE_NULL, so no soft
            // keyboard opens for it; editBox keeps only the last one.
            for (int i : id_list) {
                editBox = (EditText) infov.findViewById(i);
                editBox.setInputType(InputType.TYPE_NULL);
            }
            choosef=(Button)infov.findViewById(R.id.imgsizeSpinner2);
            choosef.setOnClickListener(new ImgInfoChooseListener());
        }
        return infov;
    }

    class ImgInfoChooseListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // With id imgsizeSpinner2, FileActivity lists through ACode.fl(path), shows no
            // select-directory item and returns, for request code 1, a file that ACode.fe accepts.
            Intent intent = new Intent(getActivity(), FileActivity.class);
            intent.putExtra("id", R.id.imgsizeSpinner2);
            startActivityForResult(intent, 1);
        }

    }
}
