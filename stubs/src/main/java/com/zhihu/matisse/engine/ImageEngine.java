// Stand-in for the Matisse library (not served): how the picker would draw thumbnails (the stand-in picker has no
// screen, so nothing is drawn).
package com.zhihu.matisse.engine;

public interface ImageEngine {
}
