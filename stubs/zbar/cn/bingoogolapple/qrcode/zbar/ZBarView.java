// Stand-in for bingoogolapple's ZBarView (cn.bingoogolapple.qrcode.zbar), not the real library:
// the ZBar-decoding scan view, here without camera or decoder (see QRCodeView).
package cn.bingoogolapple.qrcode.zbar;

import android.content.Context;
import android.util.AttributeSet;

import cn.bingoogolapple.qrcode.core.QRCodeView;

public class ZBarView extends QRCodeView {

    public ZBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
