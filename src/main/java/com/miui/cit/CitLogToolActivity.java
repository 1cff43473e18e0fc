/*
 * Lists five log-capture tools and, when one is tapped, saves that log to a path built by
 * CitUtils.getLogFilePath and shows the path in a toast. Logcat, the radio log, dmesg and the last
 * kernel message file are dumped synchronously on the UI thread through root shell commands. The
 * bug report runs in an AsyncTask behind a non-cancelable progress dialog, and onPostExecute
 * dismisses the dialog and shows the toast. m_logFileName is shared between onItemClick and that
 * background task, so the toast shows whatever path was assigned last.
 */
package com.miui.cit;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

public class CitLogToolActivity extends ListActivity implements AdapterView.OnItemClickListener {

    private static final String TAG = CitLogToolActivity.class.getSimpleName();
    private String m_logFileName;
    /**
     * Each entry is a string resource id used both as the row label and as the switch key in
     * onItemClick; list position equals the array index.
     */
    private static final Integer[] s_citToolsArray = new Integer[] {
        new Integer(R.string.cit_tool_log_logcat),
        new Integer(R.string.cit_tool_log_ril),
        new Integer(R.string.cit_tool_log_dmesg),
        new Integer(R.string.cit_tool_log_kmsg),
        new Integer(R.string.cit_tool_log_bugreport),
    };

    private ProgressDialog mProgressDialog;

    @Override
    protected void onResume() {
        super.onResume();

        // The adapter is rebuilt on every resume.
        refreshList();
    }

    private void refreshList() {
        setListAdapter(new ArrayAdapter<Integer>(this, R.layout.cit_tool_list_item, s_citToolsArray) {
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                // Reuses a recycled row when given one, otherwise inflates a new one; the item's
                // Integer is resolved as a string resource for the label.
                if (convertView == null) {
                    convertView = LayoutInflater.from(CitLogToolActivity.this).inflate(
                            R.layout.cit_tool_list_item, null);
                }

                TextView tv = (TextView) convertView.findViewById(R.id.cit_tool_name);
                tv.setText(getString(getItem(position).intValue()));

                return convertView;
            }

        });

        getListView().setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            // Cleared first, so a case that assigns no path, such as default, reports an empty
            // path rather than one from an earlier tap.
            m_logFileName = "";
            switch (s_citToolsArray[position]) {

                case R.string.cit_tool_log_logcat:
                    m_logFileName = CitUtils.getLogFilePath("logcat") + ".log";
                    // -t 2000 dumps the most recent 2000 lines and exits rather than following the
                    // log.
                    CitUtils.rootExecProgram(TAG, new String[] {
                        "logcat", "-v", "time", "-t", "2000", ">", m_logFileName
                    }, true);
                    break;

                case R.string.cit_tool_log_ril:
                    m_logFileName = CitUtils.getLogFilePath("ril") + ".log";
                    // -b radio selects the radio buffer, with the same 2000-line limit.
                    CitUtils.rootExecProgram(TAG, new String[] {
                        "logcat", "-v", "time", "-b", "radio", "-t", "2000", ">", m_logFileName
                    }, true);
                    break;

                case R.string.cit_tool_log_dmesg:
                    m_logFileName = CitUtils.getLogFilePath("dmesg") + ".log";
                    CitUtils.rootExecProgram(TAG, new String[] {
                        "dmesg", ">", m_logFileName
                    }, true);
                    break;

                case R.string.cit_tool_log_kmsg:
                    File kmsgFile = new File("/proc/last_kmsg");
                    // When /proc/last_kmsg is absent, the method shows its own toast and returns,
                    // skipping the toast at the end.
                    if (!kmsgFile.exists()) {
                        Toast.makeText(
                                this,
                                getString(R.string.cit_tool_log_file_not_exist,
                                        kmsgFile.getAbsolutePath()),
                                Toast.LENGTH_SHORT).show();

                        return;
                    }

                    m_logFileName = CitUtils.getLogFilePath("last_kernel") + ".log";
                    CitUtils.rootExecProgram(TAG, new String[] {
                        "cat", "/proc/last_kmsg", ">", m_logFileName
                    }, true);
                    break;

                case R.string.cit_tool_log_bugreport:
                    // The bug report runs off the UI thread; return skips the toast below, which
                    // onPostExecute shows once the task finishes.
                    m_logFileName = CitUtils.getLogFilePath("bugreport") + ".zip";
                    asyncExecute(new Runnable() {
                        @Override
                        public void run() {
                            CitUtils.dumpBugreport(m_logFileName);
                            try {
                                // Mode 666 makes the dump readable and writable by all users;
                                // failures here are ignored and the toast still shows the path.
                                CitUtils.rootExecProgram(TAG,
                                        new String[] {
                                            "chmod", "666", m_logFileName
                                        }, true);
                            } catch (IOException | InterruptedException e) {
                            }
                        }
                    });

                    showProgressDialog(getString(R.string.cit_tool_log_generate_bugreport));
                    return;

                default:
                    break;

            }

            // Reached by the synchronous cases, and by default with an empty path.
            Toast.makeText(this, getString(R.string.cit_tool_log_toast, m_logFileName),
                    Toast.LENGTH_SHORT).show();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void showProgressDialog(String msg) {
        // A new dialog replaces the field on each call; setCancelable(false) stops the back key
        // from dismissing it while the task runs.
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(msg);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(false);

        mProgressDialog.show();
    }

    private void dismissProgressDialog() {
        // Null-checked so a second dismiss does nothing.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    private void asyncExecute(final Runnable task) {
        // doInBackground runs the task on a worker thread, and onPostExecute then runs on the UI
        // thread, which is where the dialog and toast calls are made.
        new AsyncTask<Object, Object, Object>() {

            @Override
            protected Object doInBackground(Object... params) {
                task.run();
                return null;
            }

            @Override
            protected void onPostExecute(Object result) {
                CitLogToolActivity.this.dismissProgressDialog();

                Toast.makeText(CitLogToolActivity.this,
                        getString(R.string.cit_tool_log_toast, m_logFileName), Toast.LENGTH_SHORT)
                        .show();
            }

        }.execute();
    }
}
