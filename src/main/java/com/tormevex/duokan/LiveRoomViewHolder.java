/*
 * Plain holder of package-private text and image view references for one live-room item, with no
 * behaviour of its own.
 */
package com.tormevex.duokan;

import android.widget.ImageView;
import android.widget.TextView;

public class LiveRoomViewHolder {

    TextView tipNum;
    TextView userTitle;
    TextView liveroomAddr;
    TextView liveroomDesc;
    ImageView userIcon;
    ImageView picture1;
    ImageView picture2;
    ImageView picture3;
    TextView personNum;
    TextView backTime;
}
