/*
 * Static helpers for files on external storage: recursive deletion, building content paths under
 * "Android/data/<package>", renaming within the same directory, and zipping a file or a directory
 * tree. zip first checks that the source exists and that the target name ends in ".zip". addToZip
 * then walks the tree and writes each file as an entry named by its path relative to the source.
 */
package com.melralia.goodlock.util;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class FileUtils {

	private static final String TAG = FileUtils.class.getSimpleName();

	public static boolean deleteDirectory(String directoryPath) {
		return deleteDirectory(new File(directoryPath));
	}

	/**
	 * Returns only the result of deleting the top item. Failures on children are ignored, but a
	 * leftover child makes the final delete fail, because a directory must be empty before it can
	 * be deleted.
	 */
	public static boolean deleteDirectory(File file) {
		if (file == null || !file.exists()) {
			return false;
		}

		// A plain file is deleted directly, so this method also works on a file path.
		if (file.isFile()) {
			return file.delete();
		}

		for (File aFile : file.listFiles()) {
			if (aFile.isDirectory()) {
				deleteDirectory(aFile);
			} else {
				aFile.delete();
			}
		}

		return file.delete();
	}

	public static boolean deleteFile(String filePath) {
		return deleteFile(new File(filePath));
	}

	public static boolean deleteFile(File file) {
		if (file != null && file.exists()) {
			return file.delete();
		}

		return false;
	}

	public static String getContentsFile(Context context, String contentType, String path) {
		// With contentType "theme" and path "a.png", the result is "<external
		// storage>/Android/data/<package>/theme/a.png".
		return Environment.getExternalStorageDirectory() + "/Android/data/" + context.getPackageName() + "/" + contentType + "/" + path;
	}

	public static String getContentsDir(Context context, String contentType, long contentId) {
		// Same layout, but the numeric id is the last segment: contentId 42 gives ".../theme/42".
		return Environment.getExternalStorageDirectory() + "/Android/data/" + context.getPackageName() + "/" + contentType + "/" + contentId;
	}

	public static String changeFilename(File file, String newFilename) {
		try {
			if (!file.exists()) {
				return null;
			}

			Logger.d(TAG, "AbsolutePath: " + file.getAbsolutePath());
			Logger.d(TAG, "Path: " + file.getPath());

			String oldFilepath = file.getAbsolutePath();
			// The directory is everything before the last "/": "/sdcard/a/b.txt" gives
			// "/sdcard/a".
			String fileDir = oldFilepath.substring(0, oldFilepath.lastIndexOf("/"));

			String newfilepath = fileDir + "/" + newFilename;
			File newfile = new File(newfilepath);

			if (newfile.exists()) {
				// An existing file with the target name is deleted first, so the rename replaces
				// it. The method returns null when the source is missing, renameTo fails, or an
				// exception is thrown.
				newfile.delete();
			}

			// rename
			if (file.renameTo(newfile)) {
				return newfile.getAbsolutePath();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	public static String getFilename(String filePath) {
		// A path with no "/" is returned whole, since lastIndexOf gives -1 and the start index
		// becomes 0.
		return filePath.substring(filePath.lastIndexOf("/") + 1);
	}

	public static void zip(String sourcePath, String destZipFilePath) throws Exception {
		File sourceFile = new File(sourcePath);
		FileOutputStream fos = null;
		BufferedOutputStream bos = null;
		ZipOutputStream zos = null;

		// Neither a file nor a directory means the source path does not exist.
		if (!sourceFile.isFile() && !sourceFile.isDirectory()) {
			throw new Exception("압축 대상의 파일을 찾을 수가 없습니다.");
		}

		// 확장자가 zip이 아닐경우
		String zipExt = destZipFilePath.substring(destZipFilePath.lastIndexOf(".") + 1);
		// The extension is the text after the last "." and is compared ignoring case. "out.ZIP"
		// passes; "out", having no dot, yields "out" and fails.
		if (!zipExt.equalsIgnoreCase("zip")) {
			throw new Exception("압축 후 저장 파일명의 확장자를 확인하세요");
		}

		try {
			fos = new FileOutputStream(destZipFilePath);
			bos = new BufferedOutputStream(fos);
			zos = new ZipOutputStream(bos);
			// Deflate level 8, one step below the maximum of 9.
			zos.setLevel(8);

			addToZip(sourceFile, sourcePath, zos);

			// ZIP 파일 생성
			zos.finish();
		} finally {
			if (zos != null) {
				zos.close();
			}
			if (bos != null) {
				bos.close();
			}
			if (fos != null) {
				fos.close();
			}
		}
	}

	private static void addToZip(File file, String fullSrcPath, ZipOutputStream zos) throws Exception {
		if (file.isDirectory()) {
			// Directories named ".metadata", in any case and at any depth, are skipped with all
			// their contents. No entries are written for directories themselves, so empty
			// directories do not appear in the archive.
			if (file.getName().equalsIgnoreCase(".metadata")) {
				return;
			}

			File[] fileArray = file.listFiles();
			for (int i = 0; i < fileArray.length; i++) {
				addToZip(fileArray[i], fullSrcPath, zos);
			}
		} else {
			BufferedInputStream bis = null;

			try {
				String sAbsolutePath = file.getPath();
				// The entry name is the path relative to the source. With source "/d/src", the
				// file "/d/src/img/a.png" becomes "img/a.png". When the source is a single file,
				// its path is not longer than fullSrcPath, so its bare name is used.
				String sZipPath = sAbsolutePath.length() > fullSrcPath.length() ? sAbsolutePath.substring(fullSrcPath.length() + 1, sAbsolutePath.length()) : file.getName();

				bis = new BufferedInputStream(new FileInputStream(file));
				ZipEntry ze = new ZipEntry(sZipPath);
				// Each entry keeps the file's last-modified time.
				ze.setTime(file.lastModified());
				zos.putNextEntry(ze);

				byte[] buffer = new byte[2048];
				int bytesRead = 0;

				while ((bytesRead = bis.read(buffer, 0, buffer.length)) != -1) {
					zos.write(buffer, 0, bytesRead);
				}

				zos.closeEntry();
			} finally {
				if (bis != null) {
					bis.close();
				}
			}
		}
	}

}
