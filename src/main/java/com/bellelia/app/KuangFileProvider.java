package com.bellelia.app;

import androidx.core.content.FileProvider;

/**
 * 拍照上传等文件共享使用的FileProvider，此类只做了继承FileProvider，代码中无他用
 */
public class KuangFileProvider extends FileProvider {
}
