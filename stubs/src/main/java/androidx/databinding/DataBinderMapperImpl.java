// Stand-in for the data-binding compiler's output (not run here): the app-wide mapper, which starts
// from the app module's mapper and its dependencies.
package androidx.databinding;

public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.fenrilio.young.DataBinderMapperImpl());
    }
}
