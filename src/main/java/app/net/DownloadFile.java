/*
 * FileConverterFactory reads this at runtime and picks DownloadFileConverter for any service
 * method that carries it. The converter copies both values into its own fields.
 */
package app.net;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 下载文件标记，用于方法或字段的注解
 * fileName=下载后的文件命名，为空时以当前时间命名
 * interruptKey=用于中断下载
 */
@Target({ElementType.FIELD, ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface DownloadFile {
    String fileName() default "";

    String interruptKey() default "";
}
