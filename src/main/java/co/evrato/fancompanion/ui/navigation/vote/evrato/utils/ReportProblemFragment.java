/*
 * Shows the stored vote activity log newest first. On the report button it uploads the log to an
 * S3 bucket and sends an ACTION_SEND intent whose text is a link to the uploaded object. The list
 * shows a snapshot taken when the view is created, but the upload reads the log again at send
 * time, so entries logged in between are sent without being shown. Bucket, region, key prefix and
 * URL prefix all come from AppSetup.
 */
package co.evrato.fancompanion.ui.navigation.vote.evrato.utils;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import co.evrato.fancompanion.R;
import co.evrato.fancompanion.lvis.AppSetup;
import co.evrato.mercury.tools.PopupTools;

import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.CannedAccessControlList;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.amazonaws.services.s3.model.PutObjectRequest;

import java.io.ByteArrayInputStream;
import java.nio.charset.Charset;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;

import uk.co.evrato.enmasse.core.Enmasse;

public class ReportProblemFragment extends Fragment {

    private JSONArray history;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.evrato_vote_report_problem, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Send report
        Button button = view.findViewById(R.id.button_report);
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                sendReport();
            }
        });

        // Setup activity history list
        ListView listView = view.findViewById(R.id.history_list);
        try {
            // getLogs waits on the logger's executor, so this blocks until pending log writes
            // finish; the string round trip gives the list its own array, and any failure leaves
            // an empty list.
            history = new JSONArray(VoteLogger.getLogs().toString());
        } catch (Exception e) {
            history = new JSONArray();
        }
        listView.setAdapter(historyAdapter);
    }

    private void sendReport() {
        // The network upload runs on a worker thread; any exception from reading config, from S3
        // or from the share step lands in the catch below.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String logKey = uploadLogs();
                    String prefix = AppSetup.getString("text_vote_error_reports_s3_url_prefix");
                    String url = prefix + logKey;
                    shareReport(url);
                } catch (final Exception e) {
                    e.printStackTrace();

                    // The fragment may be detached by the time the upload fails, and then the
                    // error is only printed.
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                PopupTools.showToast(getContext(), e.getMessage());
                            }
                        });
                    }
                }
            }
        }).start();
    }

    private void shareReport(String url) {
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("text/plain");
        // An empty recipient array leaves the To field blank for the user to fill in; the body is
        // only the report URL.
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{});
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, url);
        emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(emailIntent);
    }

    private String uploadLogs() {
        String accessKeyID = AppSetup.getString("aws_access_key_id");
        String secretKey = AppSetup.getString("aws_secret_access_key");
        String regionName = AppSetup.getString("aws_region");

        long timestamp = System.currentTimeMillis() / 1000L;
        // The name joins the session id, the Unix time in seconds and a random UUID with dashes,
        // so two reports sent from one session in the same second still get different keys.
        String filename = Enmasse.getInstance().getSessionId() + "-" + String.valueOf(timestamp) + "-" + UUID.randomUUID().toString() + ".json";

        String key = AppSetup.getString("text_vote_error_reports_s3_key_prefix") + filename;
        BasicAWSCredentials credentials = new BasicAWSCredentials(accessKeyID, secretKey);
        AmazonS3 s3client = new AmazonS3Client(credentials);
        // Regions.fromName throws for an unknown region name, and that exception's message is what
        // the toast shows.
        s3client.setRegion(Region.getRegion(Regions.fromName(regionName)));

        byte[] logsBytes = VoteLogger.getLogs().toString().getBytes(Charset.forName("UTF-8"));
        ByteArrayInputStream bis = new ByteArrayInputStream(logsBytes);

        ObjectMetadata metadata = new ObjectMetadata();
        // The content length is set from the byte array so the SDK has the stream size before it
        // reads the stream.
        metadata.setContentLength(logsBytes.length);
        metadata.setContentType("application/json");

        PutObjectRequest s3put = new PutObjectRequest(AppSetup.getString("text_vote_error_reports_s3_bucket"), key, bis, metadata);
        // The object gets a public-read ACL; the link shared afterwards is the URL prefix followed
        // by this same key.
        s3put.setCannedAcl(CannedAccessControlList.PublicRead);
        s3client.putObject(s3put);

        return key;
    }

    private BaseAdapter historyAdapter = new BaseAdapter() {

        @Override
        public Object getItem(int position) {
            return historyEntry(position);
        }

        @Override public long getItemId(int position) { return position; }

        @Override public int getCount() {
            return history.length();
        }

        public String historyEntry(int position) {
            try {
                // Reverses the index: with 3 entries, position 0 reads index 2 and position 2
                // reads index 0.
                return history.getString(getCount() - 1 - position); // Show the most recent one first
            } catch (JSONException e) {
                return null;
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled; a holder is created once per inflated row and reused through the
            // view tag.
            if (convertView == null) {
                convertView = View.inflate(getActivity(), R.layout.evrato_vote_history_list_item, null);
                ViewHolder holder = new ViewHolder();
                holder.logRow = convertView.findViewById(R.id.log_row);
                convertView.setTag(holder);
            }

            String logRowText = historyEntry(position);
            ((ViewHolder) convertView.getTag()).logRow.setText(logRowText);

            return convertView;
        }
    };

    static class ViewHolder {
        TextView logRow;
    }
}
