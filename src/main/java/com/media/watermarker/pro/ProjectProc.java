/*
 * Static front for the project database: initPP creates a background HandlerThread with its
 * handler and one DBProc, once per process. Until it has run, the other methods do nothing or
 * return null or an empty list; createPB calls initPP itself. Updates and deletions are posted as
 * messages and run in posting order on that thread, while inserts and queries call DBProc directly
 * on the caller's thread. A project is stored as JSON text: updatePB writes a ProjectBean out, and
 * queryAll and queryInfoBySerial parse it back.
 */
package com.media.watermarker.pro;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.media.watermarker.bean.ProjectBean;
import com.media.watermarker.sqlite.DBProc;
import com.media.watermarker.utils.DataProcUtil;
import com.media.watermarker.utils.DateUtil;

import java.util.ArrayList;
import java.util.List;

public class ProjectProc {

    /**
     * Message codes read by the handler's switch; each one maps to a single DBProc call.
     */
    private final static int UPDATE_PB = 0;
    private final static int DELETE_PB = 1;
    private final static int DELETE_VIDEO_PB = 2;

    private static DBProc mDbProc = null;
    /**
     * Each flag is set before its setup runs, so repeated initPP calls reuse the first thread and
     * DBProc.
     */
    private static boolean dbInited = false;
    private static boolean threadInited = false;

    private static Handler mHandler = null;
    private static void initHandler(){
        // The thread is started before its looper is fetched, because getLooper returns null for a
        // thread that is not alive.
        HandlerThread mHandlerT = new HandlerThread("ProjectThread");
        mHandlerT.start();
        mHandler = new Handler(mHandlerT.getLooper()){
            @Override
            public void handleMessage(Message msg){
                super.handleMessage(msg);
                switch(msg.what) {
                    case UPDATE_PB:
                        if(mDbProc!=null){
                            // arg1 carries the project id and obj the JSON string built in
                            // updatePB.
                            mDbProc.updateProj(msg.arg1, null, (String)msg.obj);
                        }
                        break;
                    case DELETE_PB:
                        if(mDbProc!=null){
                            mDbProc.deleteProjBySerial((String)msg.obj);
                        }
                        break;
                    case DELETE_VIDEO_PB:
                        if(mDbProc!=null){
                            mDbProc.deleteVideoByPath((String)msg.obj);
                        }
                        break;
                }
            }
        };
    }

    public static void initPP(Context context){
        if(!threadInited){
            threadInited = true;
            initHandler();
        }
        if(!dbInited){
            dbInited = true;
            // Only the first caller's context reaches DBProc; later contexts are ignored.
            mDbProc = new DBProc(context);
        }
    }

    public static void createVideoPB(String videoPath){
        if(mDbProc!=null && videoPath!=null){
            mDbProc.insertVideoPro(videoPath);
        }
    }

    public static List<String> queryAllVideoPB(){
        if(mDbProc!=null){
            return mDbProc.queryAllVideoPro();
        }
        return null;
    }

    public static void deleteVideoProByPath(String videoPath){
        if(mHandler!=null && videoPath!=null){
            // The delete is queued rather than run here, so the row goes away later on
            // ProjectThread, after any messages already posted.
            Message msg = new Message();
            msg.what = DELETE_VIDEO_PB;
            msg.obj = videoPath;
            mHandler.sendMessage(msg);
        }
    }

    public static ProjectBean createPB(Context context){
        initPP(context); //初始化

        ProjectBean newPB = new ProjectBean();
        // A random 16-character serial identifies the project for queryInfoBySerial and
        // deleteProBySerialNumber.
        String projSerialNumber = DataProcUtil.getRandomString(16);
        newPB.setMprojSerialNumber(projSerialNumber);

        // The label is the prefix followed by DateUtil's year, month and day joined with 年, 月 and
        // 日.
        newPB.setMcreateTime("创建于  "+ DateUtil.getYear()+"年"+DateUtil.getMonth()+"月"+DateUtil.getDay()+"日");

        if(mDbProc!=null){
            // The caller receives the bean DBProc returns from the insert, not the local one built
            // above.
            newPB = mDbProc.insertProj(newPB);
        }

        return newPB;
    }

    public static void updatePB(ProjectBean mProjectBean){
        if(mProjectBean!=null && mHandler!=null){
            Message msg = new Message();
            msg.what = UPDATE_PB;
            msg.arg1 = mProjectBean.getMprojId();
            // WriteMapNullValue keeps null fields in the JSON, so a field cleared to null is
            // written out as null instead of being left out.
            msg.obj = JSON.toJSONString(mProjectBean, SerializerFeature.WriteMapNullValue);

            mHandler.sendMessage(msg);
        }
    }

    public static void deleteProBySerialNumber(String serialNumber){
        if(mHandler!=null && serialNumber!=null){
            Message msg = new Message();
            msg.what = DELETE_PB;
            msg.obj = serialNumber;
            mHandler.sendMessage(msg);
        }
    }

    public static List<ProjectBean> queryAll(){
        List<ProjectBean> mProjectBeanList = new ArrayList<>();

        if(mDbProc!=null){
            List<String> oriProjectBeanList = mDbProc.queryAllProj();
            if(oriProjectBeanList!=null) {
                for(String strTmp : oriProjectBeanList){
                    // Null or empty rows are skipped, as are rows fastjson parses to null, so the
                    // returned list is never null.
                    if(strTmp!=null && !strTmp.equals("")) {
                        ProjectBean mTmp = JSON.parseObject(strTmp, ProjectBean.class);
                        if (mTmp != null) {
                            mProjectBeanList.add(mTmp);
                        }
                    }
                }
            }
        }

        return mProjectBeanList;
    }

    public static ProjectBean queryInfoBySerial(String serialNumber){
        if(mDbProc!=null && serialNumber!=null){
            Log.d("xpro", "queryInfoBySerial = "+mDbProc+","+serialNumber);
            String sTmp =  mDbProc.getStrBySerialNumber(serialNumber);
            if(sTmp!=null && !sTmp.equals("")){
                ProjectBean mProjectBean = JSON.parseObject(sTmp, ProjectBean.class);
                if(mProjectBean!=null){
                    return mProjectBean;
                }
            }
        }
        // Returns null when there is no database yet, the serial is null, nothing is stored for
        // that serial, or the stored text parses to null.
        return null;
    }

}
