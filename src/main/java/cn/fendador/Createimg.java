/*
 * Creates a disk image from a form. The fragment inflates its layout once, fills the format and
 * unit spinners, and wires up a folder-picker button and a create button. Pressing create shows a
 * spinner dialog the user can't cancel, then hands a CreateImageTask to helper.t. The task reads
 * the form, runs qemu-img through /system/bin/sh, and passes a success or failure handler to
 * helper.ufnsui. Each handler shows a toast and dismisses the dialog, so the progress field links
 * the click that opens the dialog to the handler that closes it.
 */
package cn.fendador;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import java.io.IOException;

/**
 * Qemu镜像创建控制器
 */
public class Createimg extends Fragment {
    public ACode helper;
    private View view;
    private EditText nameBox, sizeBox;
    public static EditText pth;
    private Spinner formatSpinner, unitSpinner;
    private Button choosef, make;
    private Context context;
    private ProgressDialog progress;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        helper = new ACode(getActivity());
        // The view is kept in a field and built only on the first call, so widgets and listeners
        // are set up once per fragment instance and later calls return the same tree; context and
        // helper are still replaced on every call.
        if (view == null) {
            view = inflater.inflate(R.layout.create_img, null);
            pth = (EditText) view.findViewById(R.id.createimgEditText);
            pth.setText(MainActivity.SDHOME + "/Qemu");
            nameBox = (EditText) view.findViewById(R.id.nam);
            sizeBox = (EditText) view.findViewById(R.id.siz);
            formatSpinner = (Spinner) view.findViewById(R.id.create_imgSpinner);
            // These labels serve as both the qemu-img -f argument and the file extension, so an
            // entry qemu-img rejects ends in a nonzero exit and the failure toast.
            helper.uls(formatSpinner, new String[] {"qcow", "qcow2", "raw", "vdi", "vmdk"});
            unitSpinner = (Spinner) view.findViewById(R.id.create_imgSpinner2);
            // The selected label is later passed through ACode.ssg(label, 0, 1) and appended right
            // after the quoted size.
            helper.uls(unitSpinner, new String[] {" B", "KB", "MB", "GB", "TB"});
            choosef = (Button) view.findViewById(R.id.createimgButton1);
            choosef.setOnClickListener(new ChooseFileListener());
            make = (Button) view.findViewById(R.id.createimgButton2);
            make.setOnClickListener(new CreateClickListener());
        }
        return view;
    }

    // 为shell命令加单引号,防止输入中的空格和特殊字符被shell解释
    private static String shellQuote(String s) {
        // Example: a'b becomes 'a'\''b'. The first quote is closed, \' adds a literal quote, and a
        // new quote reopens the run; inside single quotes the shell expands nothing, so spaces and
        // $ stay literal.
        return "'" + s.replace("'", "'\\''") + "'";
    }

    class ChooseFileListener implements View.OnClickListener {
        @Override
        public void onClick(View p1) {
            // The id extra tells FileActivity who opened it. With createimgButton1 it lists
            // through ACode.fl(path, true), offers the select-current-directory menu item and
            // never returns a plain file, so only a directory comes back for request code 1.
            Intent intent = new Intent(getActivity(), FileActivity.class);
            intent.putExtra("id", R.id.createimgButton1);
            startActivityForResult(intent, 1);
        }

    }

    class ShowProgressListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            progress = new ProgressDialog(context);
            progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progress.setMessage("正在创建镜像...");
            progress.setCancelable(false);
            progress.setCanceledOnTouchOutside(false);
            progress.setIndeterminate(true);
            progress.show();
        }
    }

    class CreateClickListener implements View.OnClickListener {
        public void onClick(View v) {
            progress = new ProgressDialog(context);
            progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progress.setMessage("正在创建镜像...");
            progress.setCancelable(false);
            progress.setCanceledOnTouchOutside(false);
            progress.setIndeterminate(true);
            // The dialog is shown before the task is handed over, because the success and failure
            // handlers dismiss it through this same progress field.
            progress.show();
            CreateImageTask task = new CreateImageTask();
            helper.t(task);
        }

        class CreateImageTask implements OnThread {

            @Override
            public void run() {
                // 创建数组存储用户的输入
                String[] args={formatSpinner.getSelectedItem().toString(),pth.getText().toString(),nameBox.getText().toString(),sizeBox.getText().toString(),unitSpinner.getSelectedItem().toString()};
                // Example: qcow2, /sdcard/Qemu, disk, 10 and GB give cd <HOME>/bin;./qemu-img
                // create -f qcow2 '/sdcard/Qemu/disk.qcow2' '10' followed by ACode.ssg("GB", 0,
                // 1). Only the path and size are quoted, since the format comes from the fixed
                // spinner list.
                String com = "cd " + MainActivity.HOME + "/bin;" + "./qemu-img create -f " + args[0] + " " + shellQuote(args[1] + "/" + args[2] + "." + args[0]) + " " + shellQuote(args[3]) + ACode.ssg(args[4], 0, 1);
                try {
                    // Running through sh -c lets the cd and the qemu-img call share one shell, so
                    // ./qemu-img resolves inside HOME/bin.
                    Process process = Runtime.getRuntime().exec(new String[] {"/system/bin/sh", "-c", com});
                    // waitFor blocks this worker until the shell exits, and its status is that of
                    // the last command run; the streams are closed only afterwards.
                    int status = process.waitFor();
                    process.getOutputStream().close();
                    process.getInputStream().close();
                    process.getErrorStream().close();
                    // Any nonzero status, including one from a failed cd, takes the failure path;
                    // no output is read, so the user sees only the toast.
                    if (status == 0) {
                        helper.ufnsui(new CreateSuccessHandler());
                    } else {
                        helper.ufnsui(new CreateFailureHandler());
                    }
                } catch (IOException | InterruptedException e) {
                    helper.ufnsui(new CreateFailureHandler());
                }
            }

            class CreateSuccessHandler implements OnHandler {
                @Override
                public void on() {
                    helper.tw("创建完成!", Toast.LENGTH_LONG, 0xFF009688);
                    // Because setCancelable(false) was set, the dialog closes only here or in the
                    // failure handler.
                    progress.dismiss();
                }
            }

            class CreateFailureHandler implements OnHandler {
                @Override
                public void on() {
                    helper.tw("创建失败!", Toast.LENGTH_LONG, 0xFFD50000);
                    progress.dismiss();
                }
            }
        }
    }
}
