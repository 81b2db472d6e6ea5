/*
 * GPUImageTransformFilter for GPUImage 1.3.0, which lacks it: a filter whose vertex shader applies the
 * 4x4 matrix given to setTransform3D to every vertex (the camera screen's digital zoom).
 */
package jp.co.cyberagent.android.gpuimage;

import android.opengl.GLES20;
import android.opengl.Matrix;

public class GPUImageTransformFilter extends GPUImageFilter {
    public static final String TRANSFORM_VERTEX_SHADER = ""
            + "attribute vec4 position;\n"
            + "attribute vec4 inputTextureCoordinate;\n"
            + "uniform mat4 transformMatrix;\n"
            + "varying vec2 textureCoordinate;\n"
            + "void main()\n"
            + "{\n"
            + "    gl_Position = transformMatrix * vec4(position.xyz, 1.0);\n"
            + "    textureCoordinate = inputTextureCoordinate.xy;\n"
            + "}";

    private int transformMatrixUniform;
    private float[] transform3D = new float[16];

    public GPUImageTransformFilter() {
        super(TRANSFORM_VERTEX_SHADER, NO_FILTER_FRAGMENT_SHADER);
        Matrix.setIdentityM(transform3D, 0);
    }

    @Override
    public void onInit() {
        super.onInit();
        transformMatrixUniform = GLES20.glGetUniformLocation(getProgram(), "transformMatrix");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        setTransform3D(transform3D);
    }

    /** The matrix reaches the shader on the GL thread, after the program and its uniform exist. */
    public void setTransform3D(float[] transform3D) {
        this.transform3D = transform3D;
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                GLES20.glUniformMatrix4fv(transformMatrixUniform, 1, false, GPUImageTransformFilter.this.transform3D, 0);
            }
        });
    }
}
