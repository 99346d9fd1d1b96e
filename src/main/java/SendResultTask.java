/**
 * Sends the form request's text to its number through SmsSender, meant to run on its own thread.
 * It sets the shared result alert to "发送成功!" only when send returns true and isSent reports true,
 * otherwise to "发送失败!", then shows that alert.
 */
final class SendResultTask implements Runnable {

    private final SendForm form;

    SendResultTask(final SendForm form) {
        this.form = form;
    }

    public final void run() {
        SmsSender sender = new SmsSender();
        boolean success = sender.send(SendForm.getRequest(form).number,
            SendForm.getRequest(form).text);
        if (success) {
            if (sender.isSent()) {
                MainCanvas.getResultAlert(SendForm.getRequest(form)).setString(
                    "发送成功!");
            } else {
                MainCanvas.getResultAlert(SendForm.getRequest(form)).setString(//$NON-NLS-1$
                    "发送失败!");//$NON-NLS-1$
            }
        } else {
            MainCanvas.getResultAlert(SendForm.getRequest(form)).setString(//$NON-NLS-1$
                "发送失败!");//$NON-NLS-1$
        }
        KuGouPlayer.display
            .setCurrent(MainCanvas.getResultAlert(SendForm.getRequest(form)));
    }
}
