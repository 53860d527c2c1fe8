// Stand-in for the Matisse library (not served): the Glide-based thumbnail engine (nothing to draw here).
package com.zhihu.matisse.engine.impl;

import com.zhihu.matisse.engine.ImageEngine;

public class GlideEngine implements ImageEngine {
}
