package app.ui.common;

import lifecycle.ContextReadyListener;

// 上下文就绪后初始化 Activity 的 delegate
public final class AppCompatTraceCallback implements ContextReadyListener {
    public final BaseActivity owner;


    public AppCompatTraceCallback(BaseActivity baseActivity) {
        this.owner=baseActivity;
    }


    /**
     * The view factory is installed and saved appcompat state consumed before the delegate's
     * onCreate runs.
     */
    @Override
    public final void onContextReady() {
        BaseActivity baseActivity=owner;
        JsResultCallback delegate = baseActivity.getDelegate();
        delegate.installViewFactory();
        baseActivity.savedStateController.registry.consumeRestoredState("androidx:appcompat");
        delegate.onCreate();
    }
}
