// Stand-in for the real-time voice/video SDK's in-memory I420 picture: three tightly packed planes,
// chroma subsampled 2x2, scaled by nearest neighbour. After release the planes are gone (null).
package io.agora.base;

import java.nio.ByteBuffer;

public class PlainI420Buffer implements VideoFrame.I420Buffer {
    private final int width;
    private final int height;
    private ByteBuffer y;
    private ByteBuffer u;
    private ByteBuffer v;

    public PlainI420Buffer(int width, int height) {
        this.width = width;
        this.height = height;
        int cw = (width + 1) / 2;
        int ch = (height + 1) / 2;
        y = ByteBuffer.allocate(width * height);
        u = ByteBuffer.allocate(cw * ch);
        v = ByteBuffer.allocate(cw * ch);
    }

    @Override public int getWidth() { return width; }
    @Override public int getHeight() { return height; }
    @Override public ByteBuffer getDataY() { return y; }
    @Override public ByteBuffer getDataU() { return u; }
    @Override public ByteBuffer getDataV() { return v; }
    @Override public int getStrideY() { return width; }
    @Override public int getStrideU() { return (width + 1) / 2; }
    @Override public int getStrideV() { return (width + 1) / 2; }

    @Override
    public VideoFrame.Buffer cropAndScale(int cropX, int cropY, int cropWidth, int cropHeight,
            int scaleWidth, int scaleHeight) {
        PlainI420Buffer out = new PlainI420Buffer(scaleWidth, scaleHeight);
        scale(y, getStrideY(), cropX, cropY, cropWidth, cropHeight, out.y, out.getStrideY(), scaleWidth, scaleHeight);
        int cw = (cropWidth + 1) / 2, ch = (cropHeight + 1) / 2;
        int ow = (scaleWidth + 1) / 2, oh = (scaleHeight + 1) / 2;
        scale(u, getStrideU(), cropX / 2, cropY / 2, cw, ch, out.u, out.getStrideU(), ow, oh);
        scale(v, getStrideV(), cropX / 2, cropY / 2, cw, ch, out.v, out.getStrideV(), ow, oh);
        return out;
    }

    private static void scale(ByteBuffer src, int srcStride, int sx, int sy, int sw, int sh,
            ByteBuffer dst, int dstStride, int dw, int dh) {
        for (int row = 0; row < dh; row++) {
            for (int col = 0; col < dw; col++) {
                dst.put(row * dstStride + col, src.get((sy + row * sh / dh) * srcStride + sx + col * sw / dw));
            }
        }
    }

    @Override
    public VideoFrame.I420Buffer toI420() {
        return (VideoFrame.I420Buffer) cropAndScale(0, 0, width, height, width, height);
    }

    @Override
    public void release() {
        // Frees at once; the SDK's buffers are reference counted and freed on the last release.
        y = null;
        u = null;
        v = null;
    }
}
