/*
 * Drives a set of node animators from delayed callbacks on the main thread's Handler. start
 * prepares every registered animator and posts a tick every frameInterval milliseconds. Each tick
 * advances the shared elapsed time, feeds each animator its time since it was added, drops those
 * that finish and reports progress. Ticking ends when elapsed reaches totalDuration, or when stop
 * cancels the pending tick, resets the animators and empties the set.
 */
package svg;

import android.os.Handler;
import android.os.Looper;

import java.util.LinkedHashMap;
import java.util.Map;

public class AnimationScheduler {
    private static int DEFAULT_DURATION = 400;
    private Handler handler;
    private Runnable pendingTick;
    private int totalDuration = 400;
    private boolean stopped = true;
    private int frameInterval = 50;
    private int elapsed = 0;
    private int frameCount = 0;
    private AnimationListener listener = null;
    private Map<NodeAnimator, Integer> animations = new LinkedHashMap<>();

    public AnimationScheduler(AnimationListener listener) {
        this.listener = listener;
        this.handler = new Handler(Looper.getMainLooper());
        totalDuration = DEFAULT_DURATION;
    }

    public AnimationScheduler add(NodeAnimator animator) {
        if (!animations.containsKey(animator)) {
            animator.setUpdateInterval(frameInterval);
            // Records the elapsed time at which the animator was added (zero while stopped, since
            // start restarts from zero), so animators added later run on their own time offset.
            int addedAt = stopped ? 0 : elapsed;
            animations.put(animator, addedAt);
            // While running, the run length grows so an animator added late can still finish.
            totalDuration = Math.max(totalDuration, addedAt + animator.getTotalDuration());
            if (!stopped) {
                animator.prepare();
            }
        }
        return this;
    }

    /**
     * 开始播放动画
     */
    public void start() {
        if (!stopped) {
            return;
        }
        // Restarting resets the clock and run length, and prepare lets each animator capture its
        // starting state again.
        totalDuration = 0;
        elapsed = 0;
        stopped = false; // 标识动画进入播放状态
        for (NodeAnimator animator : animations.keySet()) {
            totalDuration = Math.max(totalDuration, animator.getTotalDuration());
            animator.prepare();
        }
        if (listener != null) {
            listener.onStart();
        }
        scheduleTick();
    }

    /**
     * 停止动画播放并回调 onStop，
     * 之后不会再发生新的动画帧刷新。
     */
    public void stop() {
        stopped = true;
        for (NodeAnimator animator : animations.keySet()) {
            animator.reset();
        }
        if (listener != null) {
            listener.onStop();
        }
        // Animators are reset before the set is cleared, so a later start plays nothing until add
        // is called again.
        animations.clear();
        if (pendingTick != null) {
            handler.removeCallbacks(pendingTick);
            pendingTick = null;
        }
    }

    private void scheduleTick() {
        if (stopped) {
            return;
        }
        // 每50毫秒刷新一次画面
        this.pendingTick = new Runnable() {
            @Override
            public void run() {
                tick();
            }
        };
        handler.postDelayed(this.pendingTick, frameInterval);
    }

    // 每间隔一定时间执行的动画帧
    private void tick() {
        frameCount++;
        elapsed += frameInterval;  // 累计流逝的毫秒数
        // Iterates over a copy because finished animators are removed from the live map inside the
        // loop. With frameInterval 50 the first tick has elapsed 50, so an animator added at 100
        // first receives 50 when elapsed reaches 150.
        Map<NodeAnimator, Integer> tmp = new LinkedHashMap<>(animations);
        for (NodeAnimator anim : tmp.keySet()) {
            int offset = elapsed - animations.get(anim);
            if (offset > 0) { // 动画已开始
                // 调用子动画对象的动画帧刷新
                anim.applyFrame(offset);
                // 如果子动画动画已完成,则把其删除
                if (anim.isFinished()) {
                    animations.remove(anim);
                }
            }
        }
        if (listener != null) {
            listener.onProgress(elapsed, totalDuration);
        }

        // 检测是否需要继续
        if (elapsed < totalDuration) { // 继续动画计划
            scheduleTick();
        } else {  // 动画完成
            if (listener != null) {
                listener.onEnd();
            }
            stopped = true;
        }
    }
}
