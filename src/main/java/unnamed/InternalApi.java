package unnamed;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@TY(h3.BINARY)
@UO
@Documented
@Retention(RetentionPolicy.CLASS)
@vY(level = vY.a.WARNING)
public @interface InternalApi {
}
