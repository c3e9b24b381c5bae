/*
 * Binds rows of one of six kinds, chosen by the constructor's type: 0 bookmarks, 1 downloads, 2
 * search engines, 3 history, 4 menu actions, and any other value suggestions. getLayoutId and
 * bindItem switch on the same value, so each item must be of the class its branch casts to, or
 * binding fails with a ClassCastException. Download rows do the most work: they pick an icon from
 * the MIME type, build a detail line from the download status and set up a start or pause button.
 */
package app.adapter;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.selsanor.shanyoubrowser.R;
import com.selsanor.shanyoubrowser.view.IconFontTextView;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import app.browser.listeners.ActionClickListener;
import model.BookmarkRecord;
import model.DownloadInfo;
import model.HistoryEntry;
import model.IconMenuItem;
import model.LabelItem;
import model.MenuActionItem;
import util.AppUtils;

public final class TypedItemAdapter extends ItemListAdapter {
    /**
     * Fixed for the adapter's life, so every row uses the same layout and binding branch; view
     * types are not used.
     */
    public final int type;

    public TypedItemAdapter(int type) {
        this.type = type;
    }

    @Override
    public final void bindItem(int position, RecyclerView.ViewHolder holder, Object item) {
        switch (type) {
            case 0 -> { // Bookmark
                var itemViewHolder = (ItemViewHolder) holder;
                var bookmarkRecord = (BookmarkRecord) item;
                // setText skips ids that are not text views, so a missing title or url view is
                // ignored.
                itemViewHolder.setText(R.id.title, bookmarkRecord.title);
                itemViewHolder.setText(R.id.url, bookmarkRecord.url);
                // Rows are recycled, so the logo is set when no bytes are stored; otherwise a
                // previous bookmark's icon would remain.
                if (bookmarkRecord.favicon != null) {
                    // Bytes that cannot be decoded give a null bitmap, which clears the image
                    // view.
                    Bitmap favicon = BitmapFactory.decodeByteArray(bookmarkRecord.favicon, 0, bookmarkRecord.favicon.length);
                    ((ImageView) itemViewHolder.findViewCached(R.id.favicon)).setImageBitmap(favicon);
                } else {
                    View faviconView = itemViewHolder.getViewOrRoot(R.id.favicon);

                    if (faviconView instanceof ImageView)
                        ((ImageView) faviconView).setImageResource(R.mipmap.logo);
                }
            }
            case 1 -> { // Download
                var itemViewHolder = (ItemViewHolder) holder;
                var downloadInfo = (DownloadInfo) item;
                
                // 设置文件名
                itemViewHolder.setText(R.id.fileName, downloadInfo.fileName);
                
                // 设置图标
                ImageView ImageFavicon = (ImageView) itemViewHolder.findViewCached(R.id.ImageFavicon);
                // Both icon views are cast without checks, so the download layout must contain an
                // ImageView and an IconFontTextView with these ids.
                IconFontTextView TextFavicon = (IconFontTextView) itemViewHolder.findViewCached(R.id.TextFavicon);
                View itemView = itemViewHolder.itemView;
                
                // 根据MIME类型加载相应图标
                String mimeType = downloadInfo.mimeType == null ? "" : downloadInfo.mimeType.toLowerCase();
                // A null MIME type becomes empty and falls through to the unknown-type text;
                // lowercasing lets IMAGE/PNG match as well. Every branch below sets the visibility
                // of both icon views, because a recycled row may have shown the other one.
                if (mimeType.startsWith("image/")) {
                    // 加载图片缩略图
                    Context context = itemView.getContext();
                    Uri uri = Uri.parse(downloadInfo.fileUri);
                    Bitmap imageBitmap = null;
                    try {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // The first pass reads only the image size, without allocating pixels.
                        // That pass consumes the stream, so a second stream is opened for the real
                        // decode.
                        options.inJustDecodeBounds = true;
                        InputStream inputStream = context.getContentResolver().openInputStream(uri);
                        BitmapFactory.decodeStream(inputStream, null, options);
                        if (inputStream != null) inputStream.close();
                        int width = options.outWidth;
                        int height = options.outHeight;
                        int reqWidth = 200;
                        int reqHeight = 200;
                        int inSampleSize = 1;
                        // The sample size doubles while both halved sides, divided by it, still
                        // reach 200, so sampling never takes either side below 200. Example:
                        // 1600x1200 gives halves 800 and 600; 600/1 and 600/2 reach 200 but 600/4
                        // is 150, so the size is 4 and the bitmap decodes at 400x300. Images no
                        // larger than 200 on both sides keep size 1.
                        if (height > reqHeight || width > reqWidth) {
                            final int halfHeight = height / 2;
                            final int halfWidth = width / 2;
                            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                                inSampleSize *= 2;
                            }
                        }
                        options.inSampleSize = inSampleSize;
                        options.inJustDecodeBounds = false;
                        inputStream = context.getContentResolver().openInputStream(uri);
                        imageBitmap = BitmapFactory.decodeStream(inputStream, null, options);
                        if (inputStream != null) inputStream.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    
                    if (imageBitmap != null) {
                        ImageFavicon.setVisibility(View.VISIBLE);
                        TextFavicon.setVisibility(View.GONE);
                        ImageFavicon.setImageBitmap(imageBitmap);
                    } else {
                        ImageFavicon.setVisibility(View.GONE);
                        TextFavicon.setVisibility(View.VISIBLE);
                        TextFavicon.setText(R.string.mime_type_image);
                    }
                } else {
                    ImageFavicon.setVisibility(View.GONE);
                    TextFavicon.setVisibility(View.VISIBLE);
                    if (mimeType.equals("application/vnd.android.package-archive")) {
                        // 加载APK图标
                        Drawable apkIcon;
                        Context context = itemView.getContext();
                        String apkFilePath = downloadInfo.filePath;
                        try {
                            PackageManager pm = context.getPackageManager();
                            // The archive is read from its file path, not from the content URI
                            // used for images.
                            PackageInfo info = pm.getPackageArchiveInfo(
                                apkFilePath,
                                PackageManager.GET_ACTIVITIES | PackageManager.GET_META_DATA
                            );
                            if (info != null) {
                                ApplicationInfo appInfo = info.applicationInfo;
                                // loadIcon reads resources through the application's source paths,
                                // so both are pointed at the archive file before loading.
                                appInfo.sourceDir = apkFilePath;
                                appInfo.publicSourceDir = apkFilePath;
                                apkIcon = appInfo.loadIcon(pm);
                                if (apkIcon == null) {
                                    apkIcon = pm.getDefaultActivityIcon();
                                }
                            } else {
                                // An unreadable archive, or any exception, falls back to the
                                // system default activity icon.
                                apkIcon = pm.getDefaultActivityIcon();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            apkIcon = context.getPackageManager().getDefaultActivityIcon();
                        }
                        
                        // The APK text label is used only if even the default icon is null.
                        if (apkIcon != null) {
                            ImageFavicon.setVisibility(View.VISIBLE);
                            TextFavicon.setVisibility(View.GONE);
                            ImageFavicon.setImageDrawable(apkIcon);
                        } else {
                            ImageFavicon.setVisibility(View.GONE);
                            TextFavicon.setVisibility(View.VISIBLE);
                            TextFavicon.setText(R.string.mime_type_apk);
                        }
                    } else {
                        // For anything that is neither an image nor an APK, the text icon shows
                        // the unknown-type label.
                        TextFavicon.setText(R.string.mime_type_unknown);
                    }
                }
                
                // 设置下载详情(速度、进度等)
                List<String> infoItems = new ArrayList<>();
                // Status 1 is the finished state. Status 0 waiting, 2 failed, 3 downloading and 4
                // paused each add their own parts; any other unfinished status adds none but still
                // shows the bar.
                if (downloadInfo.status != 1) { //非已完成
                    // The bar is shown first and hidden again only for failed downloads.
                    itemViewHolder.setVisibility(R.id.progressBar, View.VISIBLE);
                    switch (downloadInfo.status) {
                        case 0:
                            infoItems.add("等待下载");
                            break;
                        case 2:
                            infoItems.add("下载失败");
                            itemViewHolder.setVisibility(R.id.progressBar, View.GONE);
                            break;
                        case 3:
                            infoItems.add(AppUtils.formatSize(downloadInfo.downloadedSize) + "/" + AppUtils.formatSize(downloadInfo.fileSize));
                            infoItems.add(AppUtils.formatSize(downloadInfo.downloadSpeed) + "/s");
                            // Remaining time is remaining bytes over speed in whole seconds, split
                            // into hours, minutes and seconds, and minutes are shown whenever
                            // hours are. Example: 3725 seconds gives 1 hour, 2 minutes and 5
                            // seconds, 65 gives 1 minute and 5 seconds, and 5 gives only 5
                            // seconds. A zero speed skips the estimate, which avoids division by
                            // zero.
                            if (downloadInfo.downloadSpeed > 0) {
                                long remainingBytes = downloadInfo.fileSize - downloadInfo.downloadedSize;
                                long secondsLeft = remainingBytes / downloadInfo.downloadSpeed;
                                String timeLeft;
                                // A downloaded size above the file size, such as 5000 bytes of a
                                // 0-byte total at 1000 per second, gives -5 and the placeholder.
                                // An overshoot smaller than one second's worth truncates to 0
                                // instead.
                                if (secondsLeft < 0) {
                                    timeLeft = "计算中...";
                                } else {
                                    long hours = secondsLeft / 3600;
                                    long minutes = (secondsLeft % 3600) / 60;
                                    long seconds = secondsLeft % 60;
                                    StringBuilder timeLeftBuilder = new StringBuilder();
                                    if (hours > 0) {
                                        timeLeftBuilder.append(hours).append("小时");
                                    }
                                    if (minutes > 0 || hours > 0) {
                                        timeLeftBuilder.append(minutes).append("分钟");
                                    }
                                    timeLeftBuilder.append(seconds).append("秒");
                                    timeLeft = timeLeftBuilder.toString();
                                }
                                infoItems.add("剩余 " + timeLeft);
                            }
                            break;
                        case 4:
                            // Paused downloads show the size pair only when the total is known.
                            if (downloadInfo.fileSize > 0) {
                                infoItems.add(AppUtils.formatSize(downloadInfo.downloadedSize)
                                        + "/"
                                        + AppUtils.formatSize(downloadInfo.fileSize));
                            }
                            infoItems.add("已暂停");
                            break;
                    }
                    
                    // 设置进度条
                    int progressPercent = 0;
                    // The percentage is downloaded times 100 over the total, truncated, so 512 of
                    // 2048 gives 25. An unknown or zero total leaves the bar at 0.
                    if (downloadInfo.fileSize > 0) {
                        progressPercent = (int) (downloadInfo.downloadedSize * 100 / downloadInfo.fileSize);
                    }
                    ProgressBar progressBar = (ProgressBar) itemViewHolder.findViewCached(R.id.progressBar);
                    progressBar.setProgress(progressPercent);
                } else {
                    //已完成,仅显示大小
                    infoItems.add(AppUtils.formatSize(downloadInfo.fileSize));
                    itemViewHolder.setVisibility(R.id.progressBar, View.GONE);
                }
                
                // 组合下载详情文本
                StringBuilder detailBuilder = new StringBuilder();
                // Parts are joined with a bullet separator, none before the first; an empty list
                // sets empty text.
                for (int i = 0; i < infoItems.size(); i++) {
                    if (i != 0) detailBuilder.append(" • ");
                    detailBuilder.append(infoItems.get(i));
                }
                itemViewHolder.setText(R.id.downloadDetail, detailBuilder);
                
                // 设置操作按钮
                // 根据下载状态显示不同的按钮
                if (downloadInfo.status != 1) {
                    itemViewHolder.setVisibility(R.id.startPauseBtn, View.VISIBLE);
                } else {
                    itemViewHolder.setVisibility(R.id.startPauseBtn, View.GONE);
                }

                // Failed and paused downloads show the start icon; waiting and active ones show
                // the pause icon. A new click listener carrying this row's download is set on
                // every bind, so a recycled row never acts on an earlier item.
                var startPauseIcon = downloadInfo.status == 2 || downloadInfo.status == 4
                        ? R.string.start_download_icon
                        : R.string.pause_download_icon;
                var startPauseIconView = itemViewHolder.getViewOrRoot(R.id.startPauseBtn);
                if (startPauseIconView instanceof TextView) {
                    ((TextView) startPauseIconView).setText(startPauseIcon);
                }
                var listener = new ActionClickListener(2, downloadInfo);
                itemViewHolder.getViewOrRoot(R.id.startPauseBtn).setOnClickListener(listener);
            }
            case 2 -> { // SearchEngine
                var itemViewHolder = (ItemViewHolder) holder;
                var iconMenuItem = (IconMenuItem) item;
                itemViewHolder.setText(R.id.name, iconMenuItem.name);
                // The item's icon field is used as a drawable resource id.
                View iconView = itemViewHolder.getViewOrRoot(R.id.img);
                if (iconView instanceof ImageView) {
                    ((ImageView) iconView).setImageResource(iconMenuItem.icon);
                }
            }
            case 3 -> { // History
                var itemViewHolder = (ItemViewHolder) holder;
                var history = (HistoryEntry) item;
                itemViewHolder.setText(R.id.title, history.title);
                itemViewHolder.setText(R.id.url, history.url);
                
                // History rows switch between the decoded favicon and a separate default icon
                // view, and set both visibilities on every bind.
                if (history.favicon != null) {
                    Bitmap favicon = BitmapFactory.decodeByteArray(history.favicon, 0, history.favicon.length);
                    ((ImageView) itemViewHolder.findViewCached(R.id.favicon)).setImageBitmap(favicon);
                    itemViewHolder.setVisibility(R.id.favicon, View.VISIBLE);
                    itemViewHolder.setVisibility(R.id.defaultFavicon, View.GONE);
                } else {
                    itemViewHolder.setVisibility(R.id.favicon, View.GONE);
                    itemViewHolder.setVisibility(R.id.defaultFavicon, View.VISIBLE);
                }
            }
            case 4 -> { // More
                var itemViewHolder = (ItemViewHolder) holder;
                var menuItem = (MenuActionItem) item;
                itemViewHolder.setText(R.id.title, menuItem.title);
                
                // 设置图标文本
                var iconView = itemViewHolder.getViewOrRoot(R.id.icon);
                if (iconView instanceof TextView) {
                    ((TextView) iconView).setText(menuItem.iconText);
                }
                
                // 设置选中状态颜色
                var titleView = itemViewHolder.getViewOrRoot(R.id.title);
                // The title and icon share one color: the blue resource for the selected item, the
                // primary text color otherwise.
                int color = menuItem.selected ? R.color.font_blue : R.color.text_primary;
                if (titleView instanceof TextView) {
                    ((TextView) titleView).setTextColor(ContextCompat.getColor(titleView.getContext(), color));
                }
                
                // 设置图标颜色
                var prefixView = itemViewHolder.getViewOrRoot(R.id.icon);
                if (prefixView instanceof TextView) {
                    ((TextView) prefixView).setTextColor(ContextCompat.getColor(prefixView.getContext(), color));
                }
            }
            // Any type other than 0 to 4 binds suggestion labels.
            default -> { // Suggestion
                var itemViewHolder = (ItemViewHolder) holder;
                var labelItem = (LabelItem) item;
                itemViewHolder.setText(R.id.text, labelItem.label);
            }
        }
    }

    @Override
    public final int getLayoutId() {
        // These must match the branches of bindItem, which depend on each layout's view ids.
        return switch (type) {
            case 0 -> R.layout.item_bookmark;
            case 1 -> R.layout.item_download;
            case 2 -> R.layout.item_engine_selection;
            case 3 -> R.layout.item_history;
            case 4 -> R.layout.item_more;
            default -> R.layout.item_suggestion;
        };
    }
}
