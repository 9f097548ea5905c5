/*
 * Lets the user pick images from the device's albums, grouped by folder, or take a photo, and
 * returns them to the caller as a parcelable list. onCreate reads the limits and any earlier
 * selection from the extras, wires the folder popup and the three-column grid, then starts a
 * folder scan on a shared single-thread executor whose result is posted back to fill the folder
 * list and show the first folder. Taps on grid cells add or remove AlbumSelectInfo entries in
 * selectList, checked against maxSize together with the count of earlier picks. Saving, or
 * returning from the camera, hands selectList to AlbumUtils.compressImage, and onComplate puts the
 * returned list in the result and finishes.
 */
package com.solrilio.album;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.solrilio.DividerGridItemDecoration;
import com.solrilio.OnUploadFinishListener;
import com.solrilio.TAdapter;
import com.solrilio.UIBottomPopupView;
import com.solrilio.VUtils;
import com.solrilio.album.task.AlbumScanner;
import com.solrilio.album.task.OnCompressListener;
import com.solrilio.album.task.Poster;
import com.pelralor.jxc.R;
import com.pelralor.jxc.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 系统相册
 *
 */

public class AlbumActivity extends Activity implements View.OnClickListener, OnCompressListener {
    public static final int IMAGE_ALIBUM = 0X42;

    private RecyclerView recyclerView;
    private TextView txtAlbumFolder;
    private ListView lvFolders;
    private TextView txtSelectCount;
    public static final String LIMIT_ONE = "limit_one";
    public static final String OPEN_CAMERA = "open_camera";
    public static final String MAX_SIZE = "max_size";
    public static final String SELECTED_LIST = "fileList";
    /**
     * Upper bound on earlier plus new picks: 3 unless the extras give another value, and 1 when
     * limitOne is set.
     */
    private int maxSize = 3;
    /**
     * How many items the caller had already chosen; they count against maxSize but are not in
     * selectList.
     */
    private int selectListInitSize = 0;
    private UIBottomPopupView bottomPopupView;
    /**
     * Static and single-threaded, so scans from several instances of this screen run one after
     * another.
     */
    private static ExecutorService sRunnableExecutor = Executors.newSingleThreadExecutor();
    private AlbumFolderAdapter mSpinnerAdapter;
    private AlbumImageAdapter mImageAdapter;
    /**
     * This same list object is handed to the image adapter, so the grid and the click handler work
     * on one list.
     */
    private ArrayList<AlbumSelectInfo> selectList = new ArrayList<>();
    private List<AlbumFolder> mAlbumFolders;
    private ConcurrentHashMap<String, AlbumSelectInfo> mSelectedMap;
    private static final int PERMISSION_REQUEST_STORAGE = 200;
    private static final int PERMISSION_REQUEST_CAMERA = 201;
    private GridLayoutManager mGridLayoutManager;

    private static final int ACTIVITY_REQUEST_CAMERA = 202;
    /**
     * The file the camera writes into; set in startCamera and read once the camera returns.
     */
    private File mCameraFile;
    /**
     * 是否只选择一张图片
     */
    private boolean limitOne = false;
    /**
     * 是否开放拍照
     */
    private boolean open_camera = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_grally);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        txtAlbumFolder = (TextView) findViewById(R.id.txtAlbumFolder);
        txtSelectCount = (TextView) findViewById(R.id.txtSelectCount);
        bottomPopupView = (UIBottomPopupView) findViewById(R.id.popBottom);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            open_camera = bundle.getBoolean(OPEN_CAMERA, true);
            limitOne = bundle.getBoolean(LIMIT_ONE, false);
            // limitOne overrides any MAX_SIZE extra.
            maxSize = limitOne ? 1 : bundle.getInt(MAX_SIZE, 3);
            mSelectedMap = new ConcurrentHashMap<>(maxSize);
            selectList = bundle.getParcelableArrayList(SELECTED_LIST);
            if (selectList != null && selectList.size() > 0) {
                selectListInitSize = selectList.size();
                txtSelectCount.setText(String.format("已选择(%s)张", String.valueOf(selectListInitSize)));
            }
            // Without a selected list in the extras the screen starts with an empty one. The
            // earlier selection is kept only as a count in selectListInitSize, and the list then
            // holds only the new picks from this screen.
            if (selectList == null) {
                selectList = new ArrayList<>();
            }
            selectList.clear();
        }

        View photo_view = getLayoutInflater().inflate(R.layout.myspinner_dropdown, null);
        bottomPopupView.setContentView(photo_view);
        lvFolders = (ListView) photo_view.findViewById(R.id.listView);
        mSpinnerAdapter = new AlbumFolderAdapter(this);
        lvFolders.setAdapter(mSpinnerAdapter);
        mSpinnerAdapter.setOnMItemClickListener(new TAdapter.OnMItemClickListener<AlbumFolder>() {
            @Override
            public void onItemClick(AlbumFolder info, int position) {
                showAlbum(position);
                bottomPopupView.hide();
            }
        });
        mImageAdapter = new AlbumImageAdapter(this, selectList, open_camera);
        recyclerView.setHasFixedSize(true);
        mGridLayoutManager = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(mGridLayoutManager);
        // 6dp converted to pixels, used as the gap between the three columns.
        int space = VUtils.dip2px(this, 6);
        recyclerView.addItemDecoration(new DividerGridItemDecoration(3, space, true));
        recyclerView.setAdapter(mImageAdapter);
        mImageAdapter.setOnItemClickListener(new AlbumImageAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(AlbumImage albumImage, int position, boolean isChecked) {
                // At the limit only deselecting is allowed: with maxSize 3, one earlier pick and
                // two new picks, 1 + 2 = 3 blocks a tap on an unchecked image, while a tap on a
                // checked one still goes through.
                if ((selectListInitSize + selectList.size()) >= maxSize && !isChecked) {
                    showTip();
                } else {
                    String fileName = getFileName(albumImage.getPath());
                    if (!selectList.isEmpty()) {
                        Iterator<AlbumSelectInfo> iterator = selectList.iterator();
                        while (iterator.hasNext()) {
                            AlbumSelectInfo info = iterator.next();
                            // isChecked is the state before the tap, so a checked cell is being
                            // deselected: entries with the same album path are removed and the
                            // file named after it is deleted through AlbumUtils.
                            if (isChecked && info.getAlbumPath().equals(albumImage.getPath())) {
                                AlbumUtils.deleteFile(getFileName(albumImage.getPath()));
                                iterator.remove();
                            }
                        }
                        if (!isChecked) {
                            // New picks get id 0 and an empty local path; only the album path and
                            // file name are known at this point.
                            AlbumSelectInfo itemInfo = new AlbumSelectInfo(0, fileName, "", albumImage.getPath());
                            selectList.add(itemInfo);
                        }
                    } else {
                        AlbumSelectInfo itemInfo = new AlbumSelectInfo(0, fileName, "", albumImage.getPath());
                        selectList.add(itemInfo);
                    }
                    txtSelectCount.setText(String.format("已选择(%s)张", String.valueOf(selectListInitSize + selectList.size())));
                    // Flips the cell's state after the list is updated and redraws only that cell.
                    albumImage.setChecked(!isChecked);
                    mImageAdapter.notifyItemChanged(position);
                }
            }

            @Override
            public void onTakePhoto() {
                startCamera();
            }

        });
        txtAlbumFolder.setOnClickListener(this);
        findViewById(R.id.txt_save).setOnClickListener(this);
        findViewById(R.id.txt_cancel).setOnClickListener(this);
        scanImages();
    }

    @Override
    @SuppressLint("StaticFieldLeak")
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == ACTIVITY_REQUEST_CAMERA && resultCode == RESULT_OK) {
            // Saving and compressing the photo run off the main thread; the new entry is added and
            // the screen completes in onPostExecute.
            new AsyncTask<Void, Void, AlbumSelectInfo>() {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                }

                @Override
                protected AlbumSelectInfo doInBackground(Void... params) {
                    String albumPath = AlbumUtils.savePhotoToAlbum(AlbumActivity.this, mCameraFile);
                    // The saved album copy is compressed, and the returned path becomes the
                    // entry's local path.
                    String localPath = AlbumUtils.compressPic(AlbumActivity.this, albumPath, 200);
                    String fileName = getFileName(albumPath);
                    return new AlbumSelectInfo(0, fileName, localPath, albumPath);
                }

                @Override
                protected void onPostExecute(AlbumSelectInfo albumSelectInfo) {
                    super.onPostExecute(albumSelectInfo);
                    selectList.add(albumSelectInfo);
                    // A photo from the camera finishes the screen at once, together with
                    // everything picked so far.
                    imageList();
                }
            }.execute();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_save:
                imageList();
                break;
            case R.id.txt_cancel:
                finish();
                break;
            case R.id.txtAlbumFolder:
                if (bottomPopupView.isShow()) {
                    bottomPopupView.hide();
                } else {
                    bottomPopupView.show();
                }
                break;
        }
    }

    private void startCamera() {
        // Same limit as the grid, so the camera opens only while a slot is free.
        if ((selectListInitSize + selectList.size()) >= maxSize) {
            showTip();
        } else {
            try {
                String outFileFolder = FileUtils.getPhotoCacheFile();
                // A timestamp down to milliseconds keeps names from colliding between shots.
                String outFilePath = "/aikeH5_" + AlbumUtils.getNowDateTime("yyyyMMdd_HHmmssSSS") + ".jpg";
                mCameraFile = new File(outFileFolder, outFilePath);
                // The file exists before the camera app is launched with it.
                if (!mCameraFile.exists()) mCameraFile.createNewFile();
                AlbumUtils.startCamera(AlbumActivity.this, ACTIVITY_REQUEST_CAMERA, mCameraFile);
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(this, "相机拍照失败，请重新尝试。", Toast.LENGTH_LONG).show();
            }
        }
    }

    @SuppressLint("StaticFieldLeak")
    private void imageList() {
        // With nothing new picked, the result carries no list extra at all.
        if (selectList.isEmpty()) {
            setResult(RESULT_OK, new Intent());
            finish();
        } else if (selectList.size() > 0) {
            // This activity is the OnCompressListener, so compression ends in onComplate; the
            // final argument is passed as null.
            AlbumUtils.compressImage(AlbumActivity.this, AlbumActivity.this, selectList, null);
        }
    }

    @Override
    public void onComplate(ArrayList<AlbumSelectInfo> dataList, OnUploadFinishListener listener) {
        Intent intent = new Intent();
        // The compressed list goes back under the same key used to pass the earlier selection in.
        intent.putParcelableArrayListExtra(SELECTED_LIST, dataList);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void showTip() {
        // Repeats the limit check so the toast shows only when the limit is actually reached.
        if ((selectListInitSize + selectList.size()) >= maxSize) {
            Toast.makeText(AlbumActivity.this, String.format("最多只能选择%s张图片", "" + maxSize), Toast.LENGTH_LONG).show();
        }
    }

    private void showAlbum(int position) {
        // position indexes mAlbumFolders, which the scan must already have filled.
        final AlbumFolder albumFolder = mAlbumFolders.get(position);
        txtAlbumFolder.setText(albumFolder.getName());
        mImageAdapter.setList(albumFolder.getPhotos());
        mGridLayoutManager.scrollToPosition(0);
    }

    private Runnable initialize = new Runnable() {
        @Override
        public void run() {
            // When the screen is closing, the scan result is dropped instead of shown; otherwise
            // showAlbum(0) expects the scan to have found at least one folder.
            if (!isFinishing()) {
                mSpinnerAdapter.setList(mAlbumFolders, true);
                showAlbum(0);
            } else {
                mAlbumFolders.clear();
                mAlbumFolders = null;
            }
        }
    };

    private Runnable scanner = new Runnable() {
        @Override
        public void run() {
            // Runs on the executor thread; the folders are stored before initialize is posted, so
            // initialize sees this scan's result.
            mAlbumFolders = AlbumScanner.getInstance().getPhotoAlbum(AlbumActivity.this);
            Poster.getInstance().post(initialize);
        }
    };

    private void scanImages() {
        sRunnableExecutor.execute(scanner);
    }


    private String getFileName(String path) {
        // Keeps the text after the last slash, so "dir/a.jpg" gives "a.jpg"; a path without a
        // slash is returned whole.
        if (path.contains("/")) {
            return path.substring(path.lastIndexOf("/") + 1);
        } else {
            return path;
        }
    }
}
