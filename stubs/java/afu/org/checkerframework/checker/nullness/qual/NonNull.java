// Stand-in for the Checker Framework's @NonNull as shaded in the Annotation File Utilities (package afu.*):
// a marker with no effect, usable on any declaration.
package afu.org.checkerframework.checker.nullness.qual;

import java.lang.annotation.Documented;

@Documented
public @interface NonNull {
}
