package sg.bigo.kyiv;

import android.os.Bundle;

import androidx.annotation.Nullable;

import app.log.LogFacade;

import com.idlefish.flutterboost.containers.BoostFlutterAppCompatActivity;

import java.io.Serializable;
import java.util.HashMap;

public class FLBAppCompatActivity extends BoostFlutterAppCompatActivity {

  protected String _identifier = null;

  @Override
  public HashMap<String, Object> getExtraParams() {
    if (extraParams != null){
      return extraParams;
    }
    HashMap<String, Object> params = new HashMap<>();
    params.put("$libraryUri", getIntent().getStringExtra("$libraryUri"));
    params.put("$identifier", getIntent().getStringExtra("$identifier"));
    extraParams = params;
    return extraParams;
  }

  public String getIdentifier() {
    if (_identifier != null) {
      return _identifier;
    }
    // Caching the empty string marks the lookup as done, so a missing extra yields an empty
    // identifier instead of a repeated read.
    _identifier = "";
    if (getIntent() != null) {
      String identifier = getIntent().getStringExtra("$identifier");
      if (identifier != null) {
        _identifier = identifier;
      }
    }
    return _identifier;
  }

  @Override
  public String getContainerUrl() {
    if (containerUrl != null) {
      return containerUrl;
    }
    containerUrl = "";
    if (getIntent() != null) {
      String libraryUri = getIntent().getStringExtra("$libraryUri");
      if (libraryUri != null) {
        containerUrl = libraryUri;
      }
    }
    return containerUrl;
  }

  @Override
  public Serializable getContainerUrlParams() {
    if (containerUrlParams != null) {
      return containerUrlParams;
    }
    // Unlike the other getters, this result is not cached.
    return getIntent().getSerializableExtra("$params");
  }

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    LogFacade.info("[apm] kyiv","FLBAppCompatActivity onCreate");
    // The check runs before super.onCreate; a failed check still calls super.onCreate, as the
    // platform requires, and then finishes the activity.
    if (!KyivManager.checkLibrary(getContainerUrl(), getIdentifier())) {
      super.onCreate(savedInstanceState);
      finish();
      return;
    }
    super.onCreate(savedInstanceState);
  }

  @Override
  protected void onStart() {
    LogFacade.info("[apm] kyiv","FLBAppCompatActivity onStart");
    super.onStart();
  }

  @Override
  protected void onStop() {
    LogFacade.info("[apm] kyiv","FLBAppCompatActivity onStop");
    super.onStop();
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    LogFacade.info("[apm] kyiv","FLBAppCompatActivity onSaveInstanceState");
    super.onSaveInstanceState(outState);
    // KyivManager queues this call if the Flutter app has not yet reported that it runs.
    KyivManager.callFlutter("kyiv://saveInstanceState", getExtraParams());
  }

  public Serializable containerUrlParams = null;
  public String containerUrl = null;
  public HashMap<String, Object> extraParams = null;

}
