package com.tormevex.etool.book;

import com.tormevex.etool.EToolActivity;

/** Base of the book reading screens; they handle the back key themselves (see their onKeyDown). */
public class EToolNoCloseActivity extends EToolActivity {
}
