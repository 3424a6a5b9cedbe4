package sg.bigo.kyiv;

import java.io.Serializable;

/**
 * Implemented by Flutter page fragments. getPrepareParams must return the object from
 * KyivManager.open.
 */
public interface FlutterPageInfo {
    //返回 -1 表示未设置
    int getBehavior();
    //kyiv.prepareOpenFlutter 的参数
    Serializable getPrepareParams();
    //flutter url
 	String getFlutterUrl();
    //flutter params
    Serializable getFlutterParams();
}
