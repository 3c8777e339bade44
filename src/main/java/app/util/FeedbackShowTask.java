/*
 * Posted to the UI thread by FeedbackTask, it passes that task's activity and message on to
 * FeedbackHelper.sendFeedback.
 */
package app.util;

class FeedbackShowTask implements Runnable {
    final FeedbackTask task;

    FeedbackShowTask(FeedbackTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        FeedbackHelper.sendFeedback(task.activity, task.message);
    }
}
