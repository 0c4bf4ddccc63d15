// Stand-in for the relocated JSR-305 annotations that no registry serves: a marker only.
package olivejavax.oliveannotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.CLASS)
public @interface Nullable {
}
