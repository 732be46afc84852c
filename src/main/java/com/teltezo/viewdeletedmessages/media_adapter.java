/*
 * Lists each plain file in the "Whats Deleted" folder on external storage as a row showing name,
 * size, date, time and an icon picked from its path, and lets the user open, share, select and
 * delete those files. The host passes in a list and a ClickAdapterListener, and row taps and long
 * presses go back through that listener. The listener then calls toggleSelection, getSelectedItems
 * and removeData to run a multi-select delete. refresh rebuilds the list from disk but does not
 * notify RecyclerView, so the caller has to call notifyDataSetChanged afterward.
 */
package com.teltezo.viewdeletedmessages;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class media_adapter extends RecyclerView.Adapter<media_adapter.ViewHolder> {
    private Context mContext;
    /**
     * Row data. removeData removes items from this same object, so the caller's list shrinks too
     * until refresh swaps in a newly built list.
     */
    private List<MediaClass> mlist;
    private ClickAdapterListener listener;
    /**
     * Holds a true entry only for selected positions, because unselecting deletes the key; size()
     * is therefore the number of selected rows.
     */
    private SparseBooleanArray selectedItems = new SparseBooleanArray();
    /**
     * Static, so every adapter instance shares it: toggleSelection writes the last toggled
     * position and removeData sets it back to -1.
     */
    private static int currentSelectedIndex = -1;

    public media_adapter(Context context, List<MediaClass> list, ClickAdapterListener listener) {
        mContext = context;
        mlist = list;
        this.listener = listener;
    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view to the parent itself.
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.single_media, parent, false));
    }

    /**
     * Runs for each row that comes into view and again when a holder is recycled, so every view
     * state it sets, including the icon, has to be set on every path.
     */
    @SuppressLint("WrongConstant")
    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        final MediaClass list = mlist.get(position);
        holder.mediaSize.setText("Size:  " + list.getSize());
        holder.mediaName.setText(list.getfName());

        // DateTime holds lastModified in milliseconds as a decimal string, as prepareData stores
        // it, so it parses back to a long. getTime gives a 24-hour "HH:mm" string and getDate a
        // "dd MMM yy" one, both in the default locale and time zone.
        holder.mediaTime.setText(getTime(Long.parseLong(list.getDateTime())));
        holder.mediaDate.setText("Date: " + getDate(Long.parseLong(list.getDateTime())));
        // The icon is chosen by substring checks on the path, not by exact extension, so a folder
        // or file name that merely contains e.g. "gif" also takes this branch. The branches are
        // tested in order, and the first match wins. If a file matches none of them, the ImageView
        // is cleared, so a recycled holder shows no other row's picture.
        if (list.getType().equals(".jpg") || list.getType().equals("jpg") || list.getFilePath().contains("png") || list.getFilePath().contains(".png") || list.getFilePath().contains(".gif") || list.getFilePath().contains("gif") || list.getFilePath().contains(".webp") || list.getFilePath().contains("webp")) {

            Glide.with(mContext)
                    .load(new File(list.getFilePath()))
                    .apply(new RequestOptions().centerCrop())
                    .into(holder.mediaImage);
        } else if (list.getFilePath().contains(".aac") || list.getFilePath().contains("aac") || list.getFilePath().contains(".mp3") || list.getFilePath().contains(".mp3") || list.getFilePath().contains(".3gp") || list.getFilePath().contains(".mp4a") || list.getFilePath().contains(".wma") || list.getFilePath().contains(".opus") || list.getFilePath().contains("opus")) {

            Glide.with(mContext)
                    .load(R.drawable.ic_audiotrack_black_24dp)
                    .apply(new RequestOptions().centerInside())
                    .into(holder.mediaImage);
        } else if (list.getFilePath().contains(".pdf") || list.getFilePath().contains(".doc") || list.getFilePath().contains(".txt") || list.getFilePath().contains(".ppt") || list.getFilePath().contains(".pptx")) {
            Glide.with(mContext)
                    .load(R.drawable.ic_file_icon)
                    .apply(new RequestOptions().centerInside())
                    .into(holder.mediaImage);
        } else if (list.getFilePath().contains("mp4") || list.getFilePath().contains("3gp") || list.getFilePath().contains("wmv") || list.getFilePath().contains("flv") || list.getFilePath().contains("avi") || list.getFilePath().contains(".mov") || list.getFilePath().contains("3gp2")) {

            Glide.with(mContext)
                    .load(R.drawable.video_icon)
                    .apply(new RequestOptions().centerInside())
                    .into(holder.mediaImage);
        } else {
            Glide.with(mContext).clear(holder.mediaImage);
        }

        // The click listener captures this row's MediaClass, so rebinding a recycled holder
        // replaces it with the new row's path.
        holder.shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareFile(list.getFilePath());
            }
        });
        // A tap on the inner medi_click area opens the file in another app; taps elsewhere on the
        // row go to ViewHolder.onClick instead.
        holder.med_click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                File file = new File(list.getFilePath());
                Intent intent = new Intent(Intent.ACTION_VIEW);
                Uri photoURI = null;
                // getExtension lowercases, so "Photo.JPG" gives "jpg" and takes the image branch
                // below.
                String ext = getExtension(file);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    photoURI = FileProvider.getUriForFile(mContext, "com.teltezo.viewdeletedmessages.fileprovider", file);
                } else {
                    photoURI = Uri.fromFile(file);
                }
                // Each type that has an icon has a MIME type here; any other file goes out as "*/*".
                if (ext.equals("aac") || ext.equals("mp3") || ext.equals("wma") || ext.equals("3gp") || ext.equals("mp4a") || ext.equals("opus")) {
                    intent.setDataAndType(photoURI, "audio/*");
                } else if (ext.equals("png") || ext.equals("jpg") || ext.equals("gif") || ext.equals("webp")) {
                    intent.setDataAndType(photoURI, "image/*");
                } else if (ext.equals("pdf") || ext.equals("doc") || ext.equals("docx") || ext.equals("txt") || ext.equals("ppt") || ext.equals("pptx")) {
                    intent.setDataAndType(photoURI, "application/*");
                } else if (ext.equals("mp4") || ext.equals("flv") || ext.equals("wmv") || ext.equals("avi") || ext.equals("mov") || ext.equals("3gp2")) {
                    intent.setDataAndType(photoURI, "video/*");
                } else {
                    intent.setDataAndType(photoURI, "*/*");
                }

                // setFlags replaces all flags, so it has to come before addFlags or the read grant
                // would be lost. NEW_TASK lets startActivity work from a context that is not an
                // Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mlist.size();
    }

    /**
     * A long press on the row's medi_click starts or extends the selection, and a tap on the row
     * around it toggles the row while the action mode is on; onBindViewHolder gives medi_click its
     * tap, which opens the file.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnLongClickListener, View.OnClickListener {
        TextView mediaName, mediaDate, mediaTime, mediaSize;
        ImageView mediaImage, mediaVideo, shareButton;
        RelativeLayout relativeLayout;
        RelativeLayout med_click;

        ViewHolder(View itemView) {
            super(itemView);
            mediaName = itemView.findViewById(R.id.media_txt);
            mediaDate = itemView.findViewById(R.id.media_date);
            mediaTime = itemView.findViewById(R.id.media_time);
            mediaSize = itemView.findViewById(R.id.media_size);
            mediaImage = itemView.findViewById(R.id.media_image);
            mediaVideo = itemView.findViewById(R.id.media_video);
            shareButton = itemView.findViewById(R.id.share_b);
            relativeLayout = itemView.findViewById(R.id.linearLayout2);
            med_click = itemView.findViewById(R.id.medi_click);
            med_click.setOnLongClickListener(this);
            itemView.setOnClickListener(this);
        }

        /**
         * Returning true consumes the long press, so no tap is delivered after it.
         */
        public boolean onLongClick(View v) {
            listener.onRowLongClicked(getAdapterPosition());
            v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
            return true;
        }

        public void onClick(View v) {
            // actionMode is the static field of mediafragment, so outside selection mode a tap on
            // the row around medi_click does nothing.
            if (mediafragment.actionMode != null) {
                listener.onRowClicked(getAdapterPosition());
                v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
            }
        }
    }


    private String getDate(long milliSeconds) {
        SimpleDateFormat formatter = new SimpleDateFormat("dd MMM yy", Locale.getDefault());
        Date date = new Date(milliSeconds);
        return formatter.format(date);
    }

    private String getTime(long milliSecond) {
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm", Locale.getDefault());
        Date date = new Date(milliSecond);
        return formatter.format(date);
    }

    /**
     * Only swaps the list reference and does not tell RecyclerView; mediafragment.Refreshing calls
     * notifyDataSetChanged right after.
     */
    void refresh() {
        mlist = prepareData();

    }

    private List<MediaClass> prepareData() {
        List<MediaClass> list_everything = new ArrayList<>();

        // Without mounted storage a toast is shown and an empty list is returned.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File root = new File(Environment.getExternalStorageDirectory() + File.separator + "Whats Deleted/");
            File list[];

            // mkdirs creates the folder on first use so listFiles has a directory to read;
            // isDirectory covers the case where it could not be made.
            root.mkdirs();
            if (root.isDirectory()) {

                list = root.listFiles();
                // Newest first, via ComparingFiles.
                Arrays.sort(list, new ComparingFiles());
                DecimalFormat precision = new DecimalFormat("#.#");
                double bytes = 0.0;
                double kilobytes = 0.0;

                // Subfolders are skipped, so only plain files become rows.
                for (File aList : list) {
                    if (!aList.isDirectory()) {
                        final MediaClass preserve_list = new MediaClass();
                        preserve_list.setFilePath(aList.getAbsolutePath());
                        preserve_list.setfName(aList.getName());
                        preserve_list.setDateTime(Long.toString(aList.lastModified()));
                        bytes = aList.length();
                        // Sizes are in KB with at most one decimal, e.g. 1536 bytes gives "1.5
                        // KB". Above 900 KB the value is divided again, so 1,000,000 bytes is
                        // 976.56 KB, becomes 0.95 MB and shows as "1 MB".
                        kilobytes = (bytes / 1024);
                        preserve_list.setSize(precision.format(kilobytes) + " KB");
                        if (kilobytes > 900) {
                            kilobytes = kilobytes / 1024.0;
                            preserve_list.setSize(precision.format(kilobytes) + " MB");
                        }
                        // Type keeps the leading dot, e.g. ".jpg", and is empty for a name with no
                        // dot. The bind code tests both ".jpg" and "jpg" because the fragment stores
                        // types without the dot.
                        int dot = aList.getName().lastIndexOf('.');
                        preserve_list.setType(dot < 0 ? "" : aList.getName().substring(dot));
                        list_everything.add(preserve_list);
                    }
                }
            }
        } else {
            Toast.makeText(mContext, "Error! No SDCARD Found!", Toast.LENGTH_LONG).show();
        }
        return list_everything;
    }

    class ComparingFiles implements Comparator<File> {
        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        @Override
        public int compare(File fileA, File fileB) {
            // The arguments are swapped to sort by lastModified descending. With A at 100 and B at
            // 200 the result is positive, so B, the newer file, comes first.
            return Long.compare(fileB.lastModified(), fileA.lastModified());
        }
    }

    private void resetCurrentIndex() {
        currentSelectedIndex = -1;
    }


    /**
     * Toggling the same position twice leaves it unselected; notifyItemChanged rebinds only that
     * row.
     */
    void toggleSelection(int pos) {
        currentSelectedIndex = pos;
        if (selectedItems.get(pos, false)) {
            selectedItems.delete(pos);
        } else {
            selectedItems.put(pos, true);
        }
        notifyItemChanged(pos);

    }

    void clearSelections() {
        // Rebinds every row, since any of them may have been selected.
        selectedItems.clear();
        notifyDataSetChanged();
    }

    int getSelectedItemCount() {
        return selectedItems.size();
    }

    List<Integer> getSelectedItems() {
        List<Integer> items =
                new ArrayList<>(selectedItems.size());
        // SparseBooleanArray keeps its keys sorted, so the result is ascending: selecting 5, 1 and
        // then 3 returns [1, 3, 5]. mediafragment.deleteRows depends on this order.
        for (int i = 0; i < selectedItems.size(); i++) {
            items.add(selectedItems.keyAt(i));
        }
        return items;
    }


    void removeData(int position) {
        try {
            // An IOException from the canonical-path lookup is only logged, and the row is still
            // removed from the list.
            deleteFile(mlist.get(position).getFilePath());
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Removing shifts every later position down by one, so a caller deleting several rows has
        // to go from the highest position down.
        mlist.remove(position);
        resetCurrentIndex();
        notifyDataSetChanged();
    }

    //Delete file method
    private void deleteFile(String path) throws IOException {
        // Tries three ways in turn, each only if the file still exists: delete by the given path,
        // then by the canonical path with links resolved, then Context.deleteFile with just the
        // name, which looks in the app's private files directory.
        File file = new File(path);
        file.delete();
        if (file.exists()) {
            file.getCanonicalFile().delete();
            if (file.exists()) {
                mContext.deleteFile(file.getName());
            }
        }
    }

    public void ShareFile(String Path) {
        Intent share = new Intent(Intent.ACTION_SEND);
        Uri uri = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(mContext, "com.teltezo.viewdeletedmessages.fileprovider", new File(Path));
        } else {
            // Before API 24, a file:// URI of the path goes in EXTRA_STREAM.
            uri = Uri.fromFile(new File(Path));
        }
        share.setType("*/*");
        share.putExtra(Intent.EXTRA_STREAM, uri);
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        mContext.startActivity(Intent.createChooser(share, mContext.getResources().getString(R.string.sharing)));


    }

    void share(int currentSelectedIndex) {
        // The position is looked up in mlist at call time, so it has to be valid for the list as
        // it is now.
        ShareFile(mlist.get(currentSelectedIndex).getFilePath());
    }

    /**
     * mediafragment implements this; every position passed in is an adapter position.
     */
    public interface ClickAdapterListener {
        void onRowClicked(int position);
        void onShareclick(int position);

        void onRowLongClicked(int position);

    }

    /**
     * This returns the lowercased text after the last dot. It returns "" when there is no dot,
     * when the dot is the first character (e.g. ".nomedia"), or when the dot is the last
     * character.
     */
    public String getExtension(File file) {
        String ext = "";
        String s = file.getName();
        int i = s.lastIndexOf('.');
        if (i > 0 && i < s.length() - 1) {
            ext = s.substring(i + 1).toLowerCase();
        }
        return ext;
    }

}
