/*
 * Loads localized strings for Flutter from two sources, JSON asset tables and native Android
 * string resources, and serves both through handleMethodCall. loadJson reads a table either from
 * the APK assets or, when basePath is set, from a file under that directory. Tables are cached in
 * localeMaps under keys such as "en-US". preload resets to APK assets, loads en-US and then the
 * device locale through updateLocale, which falls back to the first asset file for the same
 * language. The preloadFlutterJson call hands the whole cache to Flutter and then empties it.
 */
package sg.bigo.kyiv.bridge2;

import android.content.res.AssetManager;
import android.util.Log;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.view.FlutterMain;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

import sg.bigo.kyiv.KyivManager;

public class LocalizationManager {
    public static LocalizationManager instance = new LocalizationManager();

    /**
     * Keyed by a locale tag such as "en-US", or by a file name without ".json"; updateLocale
     * clears it once it holds more than two entries, so it stays small.
     */
    Map<String, HashMap<String, String>> localeMaps = new ConcurrentHashMap<>();

    /**
     * Directory prefixed to asset lookup keys when reading from the file system; null means read
     * through the AssetManager. In this class only preload writes it, setting it back to null.
     */
    String basePath;

    public void preload() {
        Log.i("flutterLocalizations", "startPreload" + localeMaps.keySet().toString());
        // Reset so this preload reads from the bundled APK assets.
        basePath = null;

        String language = Locale.getDefault().getLanguage();
        String country = Locale.getDefault().getCountry();

        localeMaps.clear();
        // English is loaded first as a base table, whatever the device locale.
        localeMaps.put("en-US", loadJson("assets/jsons/en-US.json"));
        // For any English device locale only en-US is loaded, even when the country differs, e.g.
        // en-GB.
        if (!language.equals("en")) {
            this.updateLocale(language, country);
        }
        Log.i("flutterLocalizations", "endPreload" + localeMaps.keySet().toString());
    }

    public void updateLocale(String language, String country) {
        // Builds the exact file name: language "pt" and country "BR" give assets/jsons/pt-BR.json.
        String assetPath = "assets/jsons/" + language + "-" + country + ".json";
        HashMap<String, String> map = loadJson(assetPath);

        Log.i("flutterLocalizations", "update " + language + country + " size:" + map.size() );

        if (!map.isEmpty()) {
            // With three or more locales cached, the cache is dropped before adding, so at most
            // three tables remain after the put.
            if (localeMaps.size() > 2) {
                localeMaps.clear();
            }

            localeMaps.put(language + "-" + country, map);
            Log.i("flutterLocalizations", "update1:" + localeMaps.keySet().toString());
        } else {
            // No exact match: list the JSON directory and take the first file, in sorted name
            // order, whose name starts with the language code, e.g. "pt-PT.json" when "pt-BR.json"
            // is absent.
            String lookupKey = FlutterMain.getLookupKeyForAsset("assets/jsons");
            ArrayList<String> fileNameList = null;
            try {
                if (basePath != null) {
                    String flutterAssetDir = basePath + lookupKey;
                    // listFiles gives null for a missing directory; the loop condition turns that
                    // into an empty list.
                    File[] fileArray = new File(flutterAssetDir).listFiles();
                    fileNameList = new ArrayList<>();
                    for (int i = 0; fileArray!= null && i < fileArray.length; i++) {
                        fileNameList.add(fileArray[i].getName());
                    }
                } else {
                    AssetManager assets = KyivManager.appContext.getAssets();
                    fileNameList = new ArrayList<>(Arrays.asList(assets.list(lookupKey)));
                }

                Collections.sort(fileNameList);
                Log.i("flutterLocalizations", "all files: " + fileNameList.toString());
                for (String fileName : fileNameList) {
                    if (fileName.startsWith(language)) {
                        String path = "assets/jsons/" + fileName;
                        map = loadJson(path);

                        if (!map.isEmpty()) {
                            if (localeMaps.size() > 2) {
                                localeMaps.clear();
                            }

                            // Drops the five characters of ".json" to form the cache key, so
                            // "pt-PT.json" becomes "pt-PT".
                            localeMaps.put(fileName.substring(0, fileName.length()-5), map);
                            Log.i("flutterLocalizations", "update2:" + localeMaps.keySet().toString());
                            break;
                        }
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns a map on every path, never null: any read or parse failure yields an empty one,
     * which is what updateLocale tests with isEmpty.
     */
    public HashMap loadJson(String assetPath) {
        // FlutterMain maps the asset name to its location among the packaged Flutter assets; that
        // key serves both the AssetManager read and the basePath file path.
        String key = FlutterMain.getLookupKeyForAsset(assetPath);

        Log.i("flutterLocalizations", "asset path: " + key);

        String result = null;
        try {
            if (basePath == null) {
                StringBuilder builder = new StringBuilder();
                AssetManager assets = KyivManager.appContext.getAssets();
                BufferedReader bufReader = new BufferedReader(new InputStreamReader(assets.open(key)));
                String line = null;
                // Lines are joined without separators, which leaves JSON intact because its line
                // breaks are only whitespace.
                while((line = bufReader.readLine()) != null) {
                    builder.append(line);
                }
                bufReader.close();
                result = builder.toString();
            } else {
                String path = basePath + key;
                Log.i("flutterLocalizations", "get file: " + path);

                File file = new File(path);
                if (file.exists()) {
                    FileInputStream fin = new FileInputStream(file);
                    // The whole file is read in one call sized by available(), then decoded as
                    // UTF-8.
                    int length = fin.available();
                    byte[] buffer = new byte[length];
                    fin.read(buffer);
                    fin.close();

                    result = new String(buffer, "UTF-8");
                } else {
                    Log.i("flutterLocalizations", "get file not exist error: " + path + " (No such file or directory)");
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            Log.i("flutterLocalizations", "get file error: " + e.toString());
        }

        HashMap<String, String> localeMap = new HashMap<>();
        if (result != null && !result.isEmpty()) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                Iterator<String> iterator = jsonObject.keys();
                while (iterator.hasNext()) {
                    String entryKey = iterator.next();
                    // Each top-level key becomes one entry; getString turns non-string values into
                    // their text form.
                    String entryValue = jsonObject.getString(entryKey);
                    localeMap.put(entryKey, entryValue);
                }
            } catch (JSONException e) {
                // A document that does not parse gives an empty map; a failure partway through
                // keeps the entries already copied.
                e.printStackTrace();
            }
        }

        return localeMap;
    }

    public void handleMethodCall(MethodCall call, MethodChannel.Result result) {
        // Both handled methods read resources or assets through appContext, so nothing is
        // attempted without it.
        if (KyivManager.appContext == null) {
            result.error("no_context", "appContext is not set", null);
            return;
        }

        // load expects a list of keys, each either a bare string resource name in the app's own R
        // class or a qualified form such as "a.b.R$string.title" naming another package's R class.
        if (call.method.equals("nativeLocalization://load") && call.arguments != null && List.class.isAssignableFrom(call.arguments.getClass())) {
            List<String> arr = new ArrayList<>();
            List<String> keys = (List<String>)call.arguments;

            for (int i = 0; i < keys.size(); i++) {
                try {
                    String key = keys.get(i);
                    String className;
                    if (key.contains(".R$string.")) {
                        // Splitting on ".R$string." gives the package part, which becomes the
                        // class name, and the field name.
                        className = key.split("\\.R\\$string.")[0] + ".R$string";
                        key = key.split("\\.R\\$string.")[1];
                    } else {
                        className = KyivManager.appContext.getPackageName() + ".R$string";
                    }
                    Class rClass = Class.forName(className);
                    Field field = rClass.getField(key);
                    // The static int field of the generated R$string class is the resource id.
                    int id = field.getInt(null);

                    arr.add(KyivManager.appContext.getResources().getString(id));
                } catch(Exception e) {
                    // A null keeps the reply aligned with the request, one entry per key, when a
                    // resource cannot be resolved.
                    arr.add(null);
                }
            }

            result.success(arr);
        } else if (call.method.equals("nativeLocalization://preloadFlutterJson")) {
            // With arguments, only the requested locale is loaded and added to whatever is already
            // cached.
            if (call.arguments != null) {
                String countryCode = (String)((HashMap)call.arguments).get("country");
                String languageCode = (String)((HashMap)call.arguments).get("language");
                this.updateLocale(languageCode, countryCode);
            } else {
                // Without arguments, preload rebuilds en-US plus the device locale, but only when
                // the cache is empty.
                if (localeMaps.isEmpty()) {
                    this.preload();
                }
            }

            result.success(localeMaps);
            Log.i("flutterLocalizations", "flutter get" + localeMaps.keySet().toString());
            // Cleared after sending, so each reply carries only the tables loaded since the
            // previous one.
            localeMaps.clear();
        } else {
            result.notImplemented();
        }
    }
}
