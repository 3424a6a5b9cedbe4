/*
 * Base for Flutter pages embedded as fragments; the subclass supplies behavior, the prepare
 * parameters from KyivManager.open, and the Flutter url and params through FlutterPageInfo.
 * onCreateView returns null when behavior is unset (-1). It also finishes the host activity, where
 * one exists, when the prepare parameters are missing or the library check fails. In debug mode
 * the first two cases throw instead. The url and identifier are reused for the extra params and
 * for the saveInstanceState message to Dart.
 */
package sg.bigo.kyiv;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import app.log.LogFacade;

import com.idlefish.flutterboost.containers.FlutterFragment;

import java.io.Serializable;
import java.util.HashMap;

public abstract class FLBBaseFragment extends FlutterFragment implements FlutterPageInfo {

  protected PrepareOpenParams openParams;
  private static final String TAG = "KFLBBaseFragment";

  /**
   * Builds an instance of the given subclass through FlutterBoost's NewEngineFragmentBuilder.
   */
  public static <T extends FLBBaseFragment> T create(Class<T> clazz) {
    LogFacade.info("[apm] kyiv","FLBBaseFragment create");
    return new FlutterFragment.NewEngineFragmentBuilder(clazz).build();
  }

  @Override
  @Nullable
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    LogFacade.info("[apm] kyiv","FLBBaseFragment onCreateView");
    if (getBehavior() == -1) {
      if (DebugMode.isDebuggable()) {
        throw new RuntimeException("fragment behavior needs to be set，see IKYIVBaseFragment");
      } else {
        return null;
      }
    }
    // The cast requires getPrepareParams to return a PrepareOpenParams, as produced by
    // KyivManager.open; any other Serializable type throws ClassCastException.
    openParams = (PrepareOpenParams) getPrepareParams();
    if (openParams == null) {
      if (getActivity() != null) {
        LogFacade.info(TAG, "[apm] onCreateView openParams null getActivity not null");
        getActivity().finish();
      } else {
        LogFacade.info(TAG, "[apm] onCreateView openParams null getActivity null");
      }
      if (DebugMode.isDebuggable()) {
        throw new RuntimeException("getPrepareParams接口不能为空，请参考KYIV.prepareOpenFlutter的接口说明");
      } else {
        return null;
      }
    }

    if (!KyivManager.checkLibrary(getFlutterUrl(), openParams.getIdentifier())) {
      if (getActivity() != null) {
        LogFacade.info(TAG, "[apm] onCreateView preOpenCheckLibrary false getActivity not null");
        getActivity().finish();
      } else {
        LogFacade.info(TAG, "[apm] onCreateView preOpenCheckLibrary false getActivity null");
      }
      return null;
    }

    return super.onCreateView(inflater, container, savedInstanceState);
  }

  /**
   * Appending hashCode separates fragments opened with the same identifier; for example,
   * identifier 3 gives "3.12345". This needs onCreateView to have set openParams.
   */
  public String identifier() {
    String identifier = openParams.getIdentifier();
    if (identifier != null) {
      return identifier + "." + this.hashCode();
    }
    return "";
  }

  @Override
  public String getContainerUrl() {
    return getFlutterUrl();
  }

  @Override
  public Serializable getContainerUrlParams() {
    return getFlutterParams();
  }

  @Override
  public HashMap<String, Object> getExtraParams() {
    HashMap<String, Object> params = new HashMap<>();
    params.put("$libraryUri", getContainerUrl());
    // openParams is null until onCreateView gets past its checks, so an earlier call sends a null
    // identifier.
    params.put("$identifier", openParams != null ? openParams.getIdentifier() : null);
    return params;
  }

  @Override
  public void onResume() {
    LogFacade.info("[apm] kyiv","FLBBaseFragment onResume");
    super.onResume();
  }

  @Override
  public void onPause() {
    LogFacade.info("[apm] kyiv","FLBBaseFragment onPause");
    super.onPause();
  }

  @Override
  public void onStop() {
    LogFacade.info("[apm] kyiv","FLBBaseFragment onStop");
    super.onStop();
    if (getActivity() != null) {
      getActivity().isFinishing();
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    LogFacade.info("[apm] kyiv","FLBBaseFragment onSaveInstanceState");
    super.onSaveInstanceState(outState);
    KyivManager.callFlutter("kyiv://saveInstanceState", getExtraParams());
  }

}
