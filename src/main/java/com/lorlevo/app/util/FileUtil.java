/*
 * File helpers built on one buffered stream copy. copyFile and combine both stream through copy
 * and close each stream in its own finally block, so a failed open or write still closes whatever
 * was opened. Both deletion helpers skip anything that is not a regular file.
 */
package com.lorlevo.app.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件操作：删除、复制、合并（MP3 片段按顺序拼接）
 */
public class FileUtil {

	/** 删除文件，不存在时什么也不做 */
	public static void deleteFile(String path) {
		File file = new File(path);
		if (file.isFile()) {
			file.delete();
		}
	}

	/** 复制文件，覆盖目标 */
	public static void copyFile(String src, String dst) throws IOException {
		InputStream in = new FileInputStream(src);
		try {
			OutputStream out = new FileOutputStream(dst);
			try {
				copy(in, out);
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}

	/**
	 * 把 sources 的内容依次写入 target（先清空 target）；不存在的源文件跳过。
	 * MP3 帧可以直接首尾相接，所以合并后的仍是可播放的 MP3。
	 */
	public static void combine(String target, String[] sources) throws IOException {
		// Opening the target truncates it, so an empty sources array, or one naming only missing
		// files, leaves an empty target.
		OutputStream out = new FileOutputStream(target);
		try {
			for (String source : sources) {
				File file = new File(source);
				if (!file.isFile()) {
					continue;
				}
				InputStream in = new FileInputStream(file);
				try {
					copy(in, out);
				} finally {
					in.close();
				}
			}
		} finally {
			out.close();
		}
	}

	/** 删除目录 dir 下文件名含有 nameContains 的文件 */
	public static void delFilesByPath(String dir, String nameContains) {
		File[] files = new File(dir).listFiles();
		// listFiles returns null when dir is not a directory or cannot be read.
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isFile() && file.getName().contains(nameContains)) {
				file.delete();
			}
		}
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int len;
		// read returns -1 only at end of stream; writing just len bytes keeps a short last read
		// exact.
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
	}
}
