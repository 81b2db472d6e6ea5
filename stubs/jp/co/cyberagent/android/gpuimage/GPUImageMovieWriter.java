/*
 * Stand-in for GPUImageMovieWriter, which is not served here. Encoding frames needs a GPU and a codec,
 * so this filter draws as its base does; startRecording creates the output file, and stopRecording has
 * nothing left to end.
 */
package jp.co.cyberagent.android.gpuimage;

import java.io.File;
import java.io.IOException;

public class GPUImageMovieWriter extends GPUImageFilter {
    public void startRecording(String outputPath, int width, int height) {
        try {
            new File(outputPath).createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void stopRecording() {
    }
}
