/*
 * Screen that dumps configuration state for inspection: the current uid, the maps returned by
 * ConfigReaders, and the raw contents of three preference files. Everything is read once in
 * onCreate, so the screen shows a snapshot and does not refresh afterwards.
 */
package sg.bigo.config.debug;

import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import java.util.Map;

import sg.bigo.stalar.R;
import sg.bigo.config.SdkConfig;
import sg.bigo.config.reader.ConfigReaders;
import sg.bigo.config.storage.Storage;

public class DebugActivity extends AppCompatActivity {

    TextView uidText;
    TextView globalText;
    TextView abText;
    TextView globalFileText;
    TextView abFileText;
    TextView abFileNoUidText;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_debug);

        uidText = findViewById(R.id.uidTv);
        globalText = findViewById(R.id.globalTv);
        abText = findViewById(R.id.abTv);
        globalFileText = findViewById(R.id.globalFileTv);
        abFileText = findViewById(R.id.abFileTv);
        abFileNoUidText = findViewById(R.id.abFileNoUidTv);

        // The uid is masked to its unsigned value so it matches the suffix used when naming the
        // per-uid AB file below.
        uidText.setText(String.valueOf(0xFFFFFFFFL & SdkConfig.getInstance().getUid()));

        StringBuilder s = new StringBuilder(256);
        // Each entry becomes one key=value line, and the map's iteration order decides the line
        // order.
        for (Map.Entry<String, String> entry : ConfigReaders.getInstance().getGlobalConfigs().entrySet()) {
            s.append(entry.getKey());
            s.append("=");
            s.append(entry.getValue());
            s.append("\n");
        }
        globalText.setText(s.toString());

        s = new StringBuilder(256);
        for (Map.Entry<String, String> entry : ConfigReaders.getInstance().getAbConfigs().entrySet()) {
            s.append(entry.getKey());
            s.append("=");
            s.append(entry.getValue());
            s.append("\n");
        }
        abText.setText(s.toString());

        // These read the files directly rather than through ConfigReaders. SdkConfig.getContext
        // throws if init has not run.
        globalFileText.setText(Storage.createGlobal(SdkConfig.getContext()).getAll().toString());
        abFileText.setText(Storage.createAb(SdkConfig.getContext(), String.valueOf(0xFFFFFFFFL & SdkConfig.getInstance().getUid())).getAll().toString());
        // An empty suffix selects the unsuffixed ab_config file, which is shown next to the
        // uid-specific one.
        abFileNoUidText.setText(Storage.createAb(SdkConfig.getContext(), "").getAll().toString());
    }
}
