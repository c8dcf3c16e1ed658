/*
 * Bundles small helpers that the app's screens share: spinner setup, background tasks, posting to
 * the main thread, coloured toasts, snackbars and path queries on java.io.File. A worker task is
 * passed to ThreadLauncher together with this helper. The worker hands its UI step to ufnsui,
 * which wraps the OnHandler in HandlerRunnable and posts it to the main looper. The Context given
 * to the constructor is used for every adapter, view and toast built here.
 */
package cn.fendador;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * 通用工具: 界面提示, 线程和文件
 */
public class ACode {
    private Context context;

    public ACode(Context context) {
        this.context = context;
    }

    public void uls(Spinner spinner, String[] items) {
        // simple_spinner_item lays out the closed spinner, and the dropdown resource set next lays
        // out the open list; items shows in array order.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
    }

    public void t(OnThread task) {
        new ThreadLauncher(this, task);
    }

    public void ufnsui(OnHandler handler) {
        // A Handler is made on the main looper for each call, so a caller on any thread can post.
        // The OnHandler runs later on the main thread, not before ufnsui returns.
        new Handler(Looper.getMainLooper()).post(new HandlerRunnable(handler));
    }

    /**
     * The length is Toast.LENGTH_SHORT or Toast.LENGTH_LONG.
     */
    public void tw(String text, int length, int color) {
        // A plain TextView replaces the toast's default look. The colour is ARGB: 0xFFD50000 gives
        // the red failure toast, and tests read it back from the view's background.
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(color);
        view.setPadding(32, 16, 32, 16);
        Toast toast = new Toast(context);
        toast.setView(view);
        toast.setDuration(length);
        toast.show();
    }

    public void sw(View view, String text, String action, View.OnClickListener listener) {
        Snackbar.make(view, text, Snackbar.LENGTH_LONG).setAction(action, listener).show();
    }

    public static String ssg(String s, int start, int end) {
        // Throws as String.substring does when start > end or either index is out of range.
        return s.substring(start, end);
    }

    public static boolean fi(String path) {
        return new File(path).isDirectory();
    }

    public static boolean fe(String path) {
        return new File(path).exists();
    }

    public static long fs(String path) {
        return new File(path).length();
    }

    public static String[] fl(String path) {
        return fl(path, false);
    }

    /**
     * Sorted names in the directory; with dirsOnly, only those of its subdirectories. An
     * unreadable directory lists as empty.
     */
    public static String[] fl(String path, boolean dirsOnly) {
        // File.list gives null when the path is not a readable directory; this is turned into an
        // empty result, not an exception.
        String[] names = new File(path).list();
        ArrayList<String> list = new ArrayList<String>();
        for (String name : names == null ? new String[0] : names) {
            // With dirsOnly, each name is rebuilt as path + "/" + name and checked on disk, so
            // plain files drop out.
            if (!dirsOnly || fi(path + "/" + name)) {
                list.add(name);
            }
        }
        String[] sorted = list.toArray(new String[0]);
        // String order is case-sensitive: "B" sorts before "a".
        Arrays.sort(sorted);
        return sorted;
    }

    static class HandlerRunnable implements Runnable {
        private final OnHandler handler;

        HandlerRunnable(OnHandler handler) {
            this.handler = handler;
        }

        @Override
        public void run() {
            handler.on();
        }
    }
}
