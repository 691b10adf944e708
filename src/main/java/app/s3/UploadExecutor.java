/*
 * Thread pool that belongs to one CloudUploader. When the pool has fully terminated, it hands a
 * ReleaseRunnable wrapping itself to the owner's progressHandler instead of doing that work on the
 * pool thread.
 */
package app.s3;

import com.melvofen.android.upload.CloudUploader;
import tasks.ReleaseRunnable;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class UploadExecutor extends ThreadPoolExecutor {

    public final CloudUploader owner;
    public static final int DEFAULT_MODE = 0;

    public UploadExecutor(CloudUploader owner, int corePoolSize, int maximumPoolSize,
                   long keepAliveTime, TimeUnit unit, BlockingQueue workQueue) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue);
        this.owner = owner;
    }

    @Override
    public void terminated() {
        // ThreadPoolExecutor calls this once, after shutdown and after all tasks have finished.
        // The base call runs before the release is posted.
        super.terminated();
        owner.progressHandler.post(
                new ReleaseRunnable(
                        this
                )
        );
    }
}
