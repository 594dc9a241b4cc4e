package imagepicker.util;

/** The image picker's name for com.bsh.tools.ToastUtils. */
public class ToastUtils extends com.bsh.tools.ToastUtils {
}
