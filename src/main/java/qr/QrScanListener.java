package qr;

/**
 * 二维码识别结果监听：识别到内容时回调 onScanned，图片中没有二维码时回调 onNoCodeFound。
 * 实现方会弹出对话框或 Toast，所以要在主线程回调。
 */
public interface QrScanListener {
    void onScanned(String result);

    void onNoCodeFound();
}
