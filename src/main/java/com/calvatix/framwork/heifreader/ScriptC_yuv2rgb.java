/*
 * Java binding for a compiled RenderScript program. The constructor loads its 32- and 64-bit
 * bitcode under the "yuv2rgb" resource name. set_gYUV binds an Allocation to script global slot 0.
 * forEach_convert launches kernel slot 1 over an output Allocation whose elements must be U8_4.
 */
package com.calvatix.framwork.heifreader;

import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.FieldPacker;
import android.renderscript.RSRuntimeException;
import android.renderscript.RenderScript;
import android.renderscript.Script;
import android.renderscript.ScriptC;

public class ScriptC_yuv2rgb extends ScriptC {
    // Script
    private static final String resourceName = "yuv2rgb";
    // slots
    private static final int gYUVVarIdx = 0;
    /**
     * Holds the last value passed to set_gYUV, and is null until then; it is not read back from
     * the script.
     */
    private Allocation gYUVAllocation;
    // kernels
    private static final int convertForEachIdx = 1;
    // elements
    private Element allocationElement;
    private Element u8_4Element;
    private FieldPacker allocationFieldPacker;

    public ScriptC_yuv2rgb(RenderScript pRS) {
        super(pRS, resourceName, yuv2rgbBitCode.getBitCode32()
                , yuv2rgbBitCode.getBitCode64());
        allocationElement = Element.ALLOCATION(pRS);
        // Created once here so that forEach_convert can check the output type without building an
        // element on every call.
        u8_4Element = Element.U8_4(pRS);
    }

    public Allocation get_gYUV() {
        return gYUVAllocation;
    }

    public FieldID getFieldID_gYUV() {
        return createFieldID(gYUVVarIdx, null);
    }

    /**
     * Updates the script global and the cached Java copy under the instance lock, so concurrent
     * setters cannot leave the two out of step.
     */
    public synchronized void set_gYUV(Allocation v) {
        setVar(gYUVVarIdx, v);
        gYUVAllocation = v;
    }

    public KernelID getKernelID_convert() {
        return createKernelID(convertForEachIdx, 58, null, null);
    }

    public void forEach_convert(Allocation aout) {
        forEach_convert(aout, null);
    }

    /**
     * Only the output is checked: its element must be compatible with U8_4, otherwise
     * RSRuntimeException is thrown before launch. sc may be null to run over the whole allocation.
     */
    public void forEach_convert(Allocation aout, Script.LaunchOptions sc) {
        // check aout
        if (!aout.getType().getElement().isCompatible(u8_4Element)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }

        // No input allocation is passed, so the kernel is iterated over the cells of aout only.
        forEach(convertForEachIdx, (Allocation) null, aout, null, sc);
    }

}
