/*
 * Stores multipart uploads under "/upload/" plus a new "uploads" row id and the file's extension,
 * then serves those bytes back with a content type taken from the extension. It also builds a
 * cached single-colour 120×120 PNG for each "/pictures/" path and answers two fixed HTML pages.
 */
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import static stubserver.Store.*;

/** Uploads (multipart "file" + optional "type"), the stored files, and the seed's pictures as solid-colour PNGs. */
class Files {
	private static final Map<String, byte[]> pictures = new HashMap<>();

	static void register(ApiServer srv) {
		srv.on("/uploadPhoto", Files::upload);
		srv.on("/uploadVoice", Files::upload);
	}

	/** Paths with no route: stored files, pictures, pages the links lead to, and a multipart POST anywhere. */
	static ApiServer.Handler fallback(ApiServer srv, ApiServer.Req r, String method) {
		String p = r.path;
		if (p.startsWith("/upload/") && srv.store.files.containsKey(p))
			return x -> new ApiServer.Raw(type(p), srv.store.files.get(p));
		if (p.startsWith("/pictures/"))
			return x -> new ApiServer.Raw("image/png", picture(p));
		if (p.startsWith("/meeting/"))
			return x -> ApiServer.Raw.html("<html><head><meta charset=\"utf-8\"></head><body><h3>视频咨询室 "
					+ p.substring(9) + "</h3><p>请输入验证码进入会议</p></body></html>");
		if (p.equals("/download"))
			return x -> ApiServer.Raw.html("<html><head><meta charset=\"utf-8\"></head><body><h3>下载患者端</h3></body></html>");
		if (method.equals("POST") && !r.files.isEmpty())
			return Files::upload;
		return null;
	}

	private static Object upload(ApiServer.Req r) {
		byte[] file = r.files.get("file");
		if (file == null || file.length == 0)
			throw new ApiServer.Fail("请选择要上传的文件");
		String name = r.fileNames.getOrDefault("file", "");
		String ext = name.contains(".") ? name.substring(name.lastIndexOf('.')).toLowerCase() : ".jpg";
		String path = "/upload/" + r.db().add("uploads", o("type", r.s("type"), "name", name)).get("id").getAsString()
				+ ext;
		r.db().files.put(path, file);
		return new ApiServer.Reply("上传成功", o("url", path));
	}

	private static String type(String path) {
		return path.endsWith(".png") ? "image/png" : path.endsWith(".amr") ? "audio/amr"
				: path.endsWith(".jpg") || path.endsWith(".jpeg") ? "image/jpeg" : "application/octet-stream";
	}

	/** A 120×120 PNG of one colour picked from the path. */
	static synchronized byte[] picture(String path) {
		return pictures.computeIfAbsent(path, k -> {
			int rgb = k.hashCode() & 0x7f7f7f | 0x404040, w = 120;
			try {
				ByteArrayOutputStream raw = new ByteArrayOutputStream();
				try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
					byte[] row = new byte[1 + 3 * w];
					for (int x = 0; x < w; x++) {
						row[1 + 3 * x] = (byte) (rgb >> 16);
						row[2 + 3 * x] = (byte) (rgb >> 8);
						row[3 + 3 * x] = (byte) rgb;
					}
					for (int y = 0; y < w; y++)
						z.write(row);
				}
				ByteArrayOutputStream png = new ByteArrayOutputStream();
				DataOutputStream out = new DataOutputStream(png);
				out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
				ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
				DataOutputStream h = new DataOutputStream(ihdr);
				h.writeInt(w);
				h.writeInt(w);
				h.write(new byte[] { 8, 2, 0, 0, 0 }); // 8-bit RGB
				chunk(out, "IHDR", ihdr.toByteArray());
				chunk(out, "IDAT", raw.toByteArray());
				chunk(out, "IEND", new byte[0]);
				return png.toByteArray();
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		});
	}

	private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
		out.writeInt(data.length);
		byte[] t = type.getBytes(java.nio.charset.StandardCharsets.US_ASCII);
		out.write(t);
		out.write(data);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		out.writeInt((int) crc.getValue());
	}
}
