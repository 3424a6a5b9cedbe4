package sg.bigo.stalar.bridge2

import sg.bigo.terra.terra_channel.TerraChannel

abstract class LifecycleBridge {
  fun flutterPageLoad(pageParams: PageParams, callback: Callback<DefaultRes>?) {
      // A null callback still sends the message, and the listener then drops the reply.
      TerraChannel.sendObject("pigeons://LifecycleBridge/flutterPageLoad", pageParams.toMap(), PageLoadListener(callback))
  }
  fun flutterPageInit(pageParams: PageParams, callback: Callback<DefaultRes>?) {
      TerraChannel.sendObject("pigeons://LifecycleBridge/flutterPageInit", pageParams.toMap(), PageInitListener(callback))
  }
  fun flutterPageDispose(pageParams: PageParams, callback: Callback<DefaultRes>?) {
      TerraChannel.sendObject("pigeons://LifecycleBridge/flutterPageDispose", pageParams.toMap(), PageDisposeListener(callback))
  }
  fun flutterPageDisappear(pageParams: PageParams, callback: Callback<DefaultRes>?) {
      TerraChannel.sendObject("pigeons://LifecycleBridge/flutterPageDisappear", pageParams.toMap(), PageDisappearListener(callback))
  }
  fun flutterPageAppear(pageParams: PageParams, callback: Callback<DefaultRes>?) {
      TerraChannel.sendObject("pigeons://LifecycleBridge/flutterPageAppear", pageParams.toMap(), PageAppearListener(callback))
  }
}
