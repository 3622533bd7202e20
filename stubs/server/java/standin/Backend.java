// Stand-in server for the app's backend: the catalogue, the accounts and the API under /mapi, plus the
// streaming session, the song and lyric files and the maintenance notice.
package standin;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class Backend {

	static class Artist { int id; String name, nationality; Album first; }
	static class Album { int id, price; Artist artist; String name, genreId, genre, issueDate, color; boolean pick; final List<Song> songs = new ArrayList<>(); }
	static class Song { int id, playtime, plays, downloads; Album album; String name, sellDrmYN, sellStreamYN; final List<Integer> times = new ArrayList<>(); final List<String> lines = new ArrayList<>(); }
	static class Account { int id; String email, pass, kind, authId, nickname, paidFrom; }
	static class Playlist { int id, owner; String name, date; boolean shared, scrap; final List<Integer> songs = new ArrayList<>(); }
	static class Purchase { int id, userId, albumDownId, downCnt; Song song; Album album; String drmType, type, regDate; }
	static class Session { Song song; boolean full; }

	private final Map<Integer, Artist> artists = new LinkedHashMap<>();
	private final Map<Integer, Album> albums = new LinkedHashMap<>();
	private final Map<Integer, Song> songs = new LinkedHashMap<>();
	private final Map<Integer, Playlist> playlists = new LinkedHashMap<>();
	private final Map<String, String[]> indihome = new HashMap<>();
	private final Map<String, String> campaigns = new HashMap<>();
	private final List<Account> accounts = new ArrayList<>();
	private final List<Purchase> purchases = new ArrayList<>();
	private final Map<String, Session> sessions = new HashMap<>();
	private final Map<String, String> pushIds = new HashMap<>();
	private final Map<String, String> promos = new HashMap<>();
	private String[] maintenance, product, app;
	private int nextAccount = 1, nextPlaylist = 600, nextPurchase = 70001, nextSession = 1;

	Backend(File file) throws IOException {
		for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
			if (line.trim().isEmpty() || line.startsWith("#")) {
				continue;
			}
			String[] f = line.split("\\|", -1);
			switch (f[0]) {
				case "artist":
					Artist a = new Artist();
					a.id = num(f[1]); a.name = f[2]; a.nationality = f[3];
					artists.put(a.id, a);
					break;
				case "album":
					Album b = new Album();
					b.id = num(f[1]); b.name = f[2]; b.artist = artists.get(num(f[3])); b.genreId = f[4]; b.genre = f[5];
					b.issueDate = f[6]; b.color = f[7]; b.price = num(f[8]); b.pick = "pick".equals(f[9]);
					if (b.artist.first == null) {
						b.artist.first = b;
					}
					albums.put(b.id, b);
					break;
				case "song":
					Song s = new Song();
					s.id = num(f[1]); s.album = albums.get(num(f[2])); s.name = f[3]; s.playtime = num(f[4]);
					s.sellDrmYN = f[5]; s.sellStreamYN = f[6]; s.plays = num(f[7]); s.downloads = num(f[8]);
					s.album.songs.add(s);
					songs.put(s.id, s);
					break;
				case "lyrics":
					Song t = songs.get(num(f[1]));
					for (int i = 2; i < f.length; i++) {
						t.times.add(num(f[i].substring(0, f[i].indexOf(' '))));
						t.lines.add(f[i].substring(f[i].indexOf(' ') + 1));
					}
					break;
				case "playlist":
					Playlist p = new Playlist();
					p.id = num(f[1]); p.name = f[2]; p.date = f[3]; p.shared = true;
					for (String id : f[4].split(",")) {
						p.songs.add(num(id));
					}
					playlists.put(p.id, p);
					break;
				case "indihome": indihome.put(f[1], f); break;
				case "campaign": campaigns.put(f[1], f[2]); break;
				case "maintenance": maintenance = f; break;
				case "product": product = f; break;
				case "app": app = f; break;
				case "promo": promos.put(f[1], f[2]); break;
				default: throw new IOException("Unknown record: " + line);
			}
		}
	}

	// ---- test switches ----

	synchronized void setPaid(int userId, boolean paid) {
		account(userId).paidFrom = paid ? today() : null;
	}

	synchronized int addAlbumPurchase(int userId, int albumId) {
		Purchase albumDown = purchase(account(userId).id, null, albums.get(albumId), "N", "ALBUM", 0);
		for (Song s : albumDown.album.songs) {
			purchase(userId, s, s.album, "N", "ALBUM", albumDown.id);
		}
		return albumDown.id;
	}

	synchronized void setExtraSongs(int albumId, String name, int count) {
		songs.values().removeIf(s -> s.id > 9000 && s.album.songs.remove(s));
		for (int i = 1; i <= count; i++) {
			Song s = new Song();
			s.id = 9000 + i; s.album = albums.get(albumId); s.name = name + " " + i; s.playtime = 200; s.sellDrmYN = "Y"; s.sellStreamYN = "Y";
			s.album.songs.add(s);
			songs.put(s.id, s);
		}
	}

	synchronized void setLatestApp(int versionCode, boolean force) {
		app[2] = String.valueOf(versionCode);
		app[3] = force ? "y" : "n";
	}

	synchronized String promo(String id) {
		return promos.get(id);
	}

	synchronized void setSong(int id, int albumId, String name, String lyric) {
		Song old = songs.remove(id);
		if (old != null) {
			old.album.songs.remove(old);
		}
		if (name != null) {
			Song s = new Song();
			s.id = id; s.album = albums.get(albumId); s.name = name; s.playtime = 200; s.sellDrmYN = "Y"; s.sellStreamYN = "Y";
			if (lyric != null) {
				s.times.add(1000);
				s.lines.add(lyric);
			}
			s.album.songs.add(s);
			songs.put(s.id, s);
		}
	}

	synchronized void setMaintenance(String start, String end) {
		maintenance[1] = start;
		maintenance[2] = end;
	}

	private Account account(int userId) {
		for (Account a : accounts) {
			if (a.id == userId) {
				return a;
			}
		}
		throw new IllegalArgumentException("No user " + userId);
	}

	// ---- /mapi ----

	synchronized void handle(StandInServer.Req r) throws IOException {
		List<Integer> ids = new ArrayList<>();
		StringBuilder key = new StringBuilder(r.method).append(' ');
		String[] segs = r.path.substring("/mapi/".length()).split("/");
		if (segs.length == 3 && segs[0].equals("deeplinking")) {
			deeplink(r, segs[1], segs[2]);
			return;
		}
		for (String seg : segs) {
			if (seg.matches("\\d{1,9}")) {
				ids.add(num(seg));
				seg = "{}";
			}
			key.append(seg).append('/');
		}
		Account u;
		switch (key.toString()) {
			case "POST authentication/user/":
				u = find("melon", r.get("userEmail"), null);
				if (u == null || !u.pass.equals(pass(r.get("password")))) {
					r.json(403, success("3", "AUTH_FAILED", "Wrong e-mail or password"));
				} else {
					r.json(200, user(u));
				}
				return;
			case "POST authentication/user/facebook/m/":
			case "POST authentication/user/google/m/":
				String validationId = r.get("validationId");
				if (empty(validationId)) {
					r.json(400, success("4", "BAD_REQUEST", "validationId is missing"));
					return;
				}
				u = find(segs[2], null, validationId);
				if (u == null) {
					String email = empty(r.get("email")) ? "" : r.get("email");
					u = newAccount(segs[2], email, null, validationId, email.isEmpty() ? segs[2] + " user" : email.split("@")[0]);
				}
				r.json(200, user(u));
				return;
			case "POST authentication/user/indihome/":
				String[] home = indihome.get(String.valueOf(r.get("indihomeId")).trim());
				if (home == null) {
					r.json(403, success("3", "AUTH_FAILED", "Unknown IndiHome id"));
					return;
				}
				u = find("indihome", null, home[1]);
				r.json(200, user(u != null ? u : newAccount("indihome", home[2], null, home[1], home[3])));
				return;
			case "POST users_new/":
				String email = r.get("email");
				if (empty(email) || !email.contains("@") || empty(r.get("webPassword"))) {
					r.json(400, success("4", "BAD_REQUEST", "E-mail and password are required"));
				} else if (find("melon", email, null) != null) {
					r.json(420, success("2", "EXIST", "The e-mail is already registered"));
				} else {
					newAccount("melon", email.trim(), pass(r.get("webPassword")), null, r.get("nickname") == null ? email : r.get("nickname"));
					r.json(200, success("1", "OK", "A verification e-mail was sent to " + email));
				}
				return;
			case "POST telin/tw/password/":
				String msisdn = String.valueOf(r.get("msisdn")).trim();
				r.json(200, msisdn.matches("(\\+?62|0)8\\d{7,11}")
						? success("1", "OK", "A new password was sent by SMS to " + msisdn)
						: success("2", "INVALID_MSISDN", "The phone number " + msisdn + " is not valid"));
				return;
			case "GET users/{}/onservice/":
				if ((u = user(r, ids.get(0))) != null) {
					r.json(200, u.paidFrom == null ? new Object[0] : new Object[] {service(u)});
				}
				return;
			case "GET chart/monthly/latest/":
				r.json(200, lists("listChart", rows(sorted(songs.values(), Comparator.comparingInt((Song s) -> -s.plays)), this::songRow), r));
				return;
			case "GET chart/weekly/latest/":
				r.json(200, lists("listData", rows(sorted(songs.values(), Comparator.comparingInt((Song s) -> -s.downloads)), this::songRow), r));
				return;
			case "GET songs/new/":
				List<Song> fresh = filter(songs.values(), s -> genre(r, s.album));
				r.json(200, lists("listData", rows(sorted(fresh, order(r, (Song s) -> s.album.issueDate + s.id)), this::songRow), r));
				return;
			case "GET songs/album/":
				Album album = albums.get(r.num("albumId", 0));
				if (album == null) {
					r.json(404, success("5", "NOT_FOUND", "No such album"));
				} else {
					r.json(200, lists("listData", rows(album.songs, this::songRow), r));
				}
				return;
			case "GET songs/{}/":
			case "GET songs/{}/lyric/":
				Song song = songs.get(ids.get(0));
				if (song == null) {
					r.json(404, success("5", "NOT_FOUND", "No such song"));
				} else if (segs.length == 2) {
					r.json(200, songRow(song));
				} else if (song.lines.isEmpty()) {
					r.json(420, success("6", "NO_LYRIC", "The song has no lyric"));
				} else {
					Map<String, Object> row = songRow(song);
					row.put("slfLyricFilePath", lyricUid(song));
					r.json(200, row);
				}
				return;
			case "GET albums/new/":
			case "GET albums/new2/":
				List<Album> newAlbums = filter(albums.values(), a -> genre(r, a));
				Map<String, Object> page = lists("listData", rows(sorted(newAlbums, order(r, (Album a) -> a.issueDate + a.id)), this::albumRow), r);
				page.put("listAlbum", page.get("listData"));
				r.json(200, page);
				return;
			case "GET albums/melon/pick/":
				r.json(200, rows(filter(albums.values(), a -> a.pick), this::albumRow));
				return;
			case "GET albums/by/artist/":
				List<Album> byArtist = filter(albums.values(), a -> a.artist.id == r.num("artistId", 0));
				r.json(200, lists("listData", rows(sorted(byArtist, order(r, (Album a) -> a.issueDate + a.id)), this::albumRow), r));
				return;
			case "GET search/v2/integration/artist/":
			case "GET search/v2/integration/song/":
			case "GET search/v2/integration/album/":
			case "GET search/integration/album/prop/":
				boolean prop = segs[3].equals("prop");
				String keyword = keyword(r);
				if (keyword.isEmpty() && !prop) {
					r.json(400, success("4", "BAD_REQUEST", "keyword is missing"));
					return;
				}
				if (prop && auth(r) == null) {
					r.json(403, success("3", "AUTH_FAILED", "Authentication failed"));
					return;
				}
				List<Map<String, Object>> found = segs[3].equals("artist") ? rows(filter(artists.values(), a -> match(keyword, a.name)), this::artistRow)
						: segs[3].equals("song") ? rows(filter(songs.values(), s -> match(keyword, s.name, s.album.artist.name, s.album.name)), this::songRow)
						: rows(filter(albums.values(), a -> match(keyword, a.name, a.artist.name)), this::albumRow);
				r.json(200, lists(prop ? "listAlbum" : "listData", found, r));
				return;
			case "GET search/integration/down/song/":
			case "GET search/integration/down/album/":
			case "GET download/history/alacarte/":
			case "GET download/history/drm/":
			case "GET download/history/by/album/":
				if ((u = user(r, r.num("userId", 0))) == null) {
					return;
				}
				String k = key.toString(), words = keyword(r);
				int userId = u.id;
				List<Purchase> bought = filter(purchases, p -> p.userId == userId && (k.contains("down/song") ? p.song != null && p.drmType.equals("N") && match(words, p.song.name, p.album.artist.name)
						: k.contains("down/album") ? p.song == null && match(words, p.album.name, p.album.artist.name)
						: k.contains("alacarte") ? p.type.equals("ALACARTE") && p.drmType.equals("N")
						: k.contains("drm") ? p.song != null && p.drmType.equals("D")
						: p.albumDownId > 0 && p.albumDownId == r.num("albumDownId", -1)));
				Collections.reverse(bought);
				r.json(200, lists(k.contains("down/song") || k.contains("by/album") ? "listDownloadHistory" : "listData", rows(bought, this::purchaseRow), r));
				return;
			case "GET download/history/alacarte/{}/":
				if ((u = user(r, r.num("userId", 0))) == null) {
					return;
				}
				for (int i = purchases.size() - 1; i >= 0; i--) {
					Purchase p = purchases.get(i);
					if (p.userId == u.id && p.song != null && p.song.id == ids.get(0) && p.type.equals("ALACARTE") && p.drmType.equalsIgnoreCase(String.valueOf(r.get("drmType")))) {
						r.json(200, purchaseRow(p));
						return;
					}
				}
				r.json(404, success("5", "NOT_FOUND", "The song was not bought"));
				return;
			case "POST purchase/song/product/":
				if ((u = user(r, r.num("userId", 0))) == null) {
					return;
				}
				song = songs.get(r.num("songId", 0));
				String drmType = String.valueOf(r.get("drmType")).toUpperCase(Locale.US);
				if (song == null || !(drmType.equals("D") || drmType.equals("N"))) {
					r.json(404, success("5", "NOT_FOUND", "No such song or type"));
				} else if (u.paidFrom == null || (drmType.equals("D") && song.sellDrmYN.equals("N"))) {
					r.json(420, success("7", "LIMIT_OVER", "No download left in the user's service"));
				} else {
					Purchase p = purchase(u.id, song, song.album, drmType, "ALACARTE", 0);
					song.downloads++;
					Map<String, Object> row = purchaseRow(p);
					row.put("message", String.valueOf(p.id));
					r.json(200, row);
				}
				return;
			case "POST {}/playlists/":
				if ((u = user(r, ids.get(0))) == null) {
					return;
				}
				if (empty(r.get("playlistName"))) {
					r.json(400, success("4", "BAD_REQUEST", "playlistName is missing"));
					return;
				}
				Playlist created = playlist(u.id, r.get("playlistName"), false);
				addSongs(created, r.all("songId"));
				r.json(200, success("1", "OK", String.valueOf(created.id)));
				return;
			case "DELETE {}/playlists/":
			case "PUT {}/playlists/{}/":
			case "GET {}/playlists/{}/song/":
			case "POST {}/playlists/{}/publish/":
				if ((u = user(r, ids.get(0))) == null) {
					return;
				}
				Playlist own = playlists.get(ids.size() > 1 ? ids.get(1) : r.num("playlistId", 0));
				if (own == null || own.owner != u.id) {
					r.json(404, success("5", "NOT_FOUND", "No such playlist"));
				} else if (r.method.equals("DELETE")) {
					playlists.remove(own.id);
					r.json(200, success("1", "OK", "Deleted"));
				} else if (r.method.equals("PUT")) {
					if (!empty(r.get("playlistName"))) {
						own.name = r.get("playlistName");
					}
					addSongs(own, r.all("newSongId"));
					for (String id : r.all("removeSongId")) {
						own.songs.remove(Integer.valueOf(num(id)));
					}
					r.json(200, success("1", "OK", "Updated"));
				} else if (r.method.equals("GET")) {
					r.json(200, lists("listData", playlistSongs(own), r));
				} else if (own.scrap) {
					r.json(403, success("8", "NOT_OWNER", "A scrapped playlist cannot be shared"));
				} else {
					own.shared = true;
					own.date = today();
					r.json(200, success("1", "OK", "Shared"));
				}
				return;
			case "GET {}/playlists/":
				if ((u = user(r, ids.get(0))) == null) {
					return;
				}
				int owner = u.id;
				List<Playlist> mine = filter(playlists.values(), p -> p.owner == owner && !(p.scrap && "MY".equalsIgnoreCase(r.get("playlistType"))));
				r.json(200, lists("listData", rows(mine, this::playlistRow), r));
				return;
			case "GET playlists/new/":
				List<Playlist> shared = filter(playlists.values(), p -> p.shared);
				r.json(200, lists("listData", rows(sorted(shared, Comparator.comparing((Playlist p) -> p.date + p.id).reversed()), this::playlistRow), r));
				return;
			case "GET playlists/{}/song/":
			case "POST playlists/{}/scrap/":
				Playlist pub = playlists.get(ids.get(0));
				if (pub == null || !pub.shared) {
					r.json(404, success("5", "NOT_FOUND", "No such shared playlist"));
				} else if (r.method.equals("GET")) {
					r.json(200, lists("listData", playlistSongs(pub), r));
				} else if ((u = user(r, r.num("userId", 0))) != null) {
					if (pub.owner == u.id) {
						r.json(420, success("8", "NOT_OWNER", "The playlist is already yours"));
						return;
					}
					Playlist copy = playlist(u.id, pub.name, true);
					copy.songs.addAll(pub.songs);
					r.json(200, success("1", "OK", String.valueOf(copy.id)));
				}
				return;
			case "POST gcm/reg/":
			case "POST gcm/unreg/":
				String regId = r.get("regId");
				if (empty(regId)) {
					r.text(400, "regId is missing");
				} else if (segs[1].equals("reg")) {
					pushIds.put(regId, r.get("userId"));
					StandInServer.event("gcm reg " + regId + " user " + r.get("userId"));
					r.text(200, "OK");
				} else {
					StandInServer.event("gcm unreg " + regId);
					r.text(pushIds.remove(regId) != null ? 200 : 404, "OK");
				}
				return;
			case "GET torrira/apk/":
				r.json(200, StandInServer.map("forceUpdate", app[3], "url", app[4], "versionName", app[1], "versionCode", num(app[2])));
				return;
			default:
				r.json(404, success("5", "NOT_FOUND", "No API at " + r.path));
		}
	}

	private void deeplink(StandInServer.Req r, String what, String referrer) throws IOException {
		String link = campaigns.get(referrer);
		if (link == null) {
			r.text(404, "");
		} else if (what.equals("actURL") && r.method.equals("GET")) {
			r.text(200, link);
		} else if (what.equals("cnt") && r.method.equals("POST")) {
			StandInServer.event("campaign " + referrer);
			r.text(200, "OK");
		} else {
			r.text(404, "");
		}
	}

	// ---- accounts ----

	private Account newAccount(String kind, String email, String pass, String authId, String nickname) {
		Account a = new Account();
		a.id = nextAccount++; a.kind = kind; a.email = email; a.pass = pass; a.authId = authId; a.nickname = nickname;
		accounts.add(a);
		return a;
	}

	private Account find(String kind, String email, String authId) {
		for (Account a : accounts) {
			if (a.kind.equals(kind) && (email != null ? a.email.equalsIgnoreCase(email.trim()) : authId.equals(a.authId))) {
				return a;
			}
		}
		return null;
	}

	/** The account named by _UNAME whose _UPASS (base64 password) or _AUTHID (sign-in id) matches. */
	private Account auth(StandInServer.Req r) {
		String name = r.get("_UNAME");
		for (Account a : accounts) {
			if (name != null && (a.email.equalsIgnoreCase(name) || String.valueOf(a.id).equals(name))
					&& ((a.pass != null && a.pass.equals(pass(r.get("_UPASS")))) || (a.authId != null && a.authId.equals(r.get("_AUTHID"))))) {
				return a;
			}
		}
		return null;
	}

	/** The authenticated user, who must be userId; answers 403 and gives null otherwise. */
	private Account user(StandInServer.Req r, int userId) throws IOException {
		Account a = auth(r);
		if (a == null || a.id != userId) {
			r.json(403, success("3", "AUTH_FAILED", "Authentication failed"));
			return null;
		}
		return a;
	}

	private static String pass(String b64) {
		return b64 == null ? null : b64.trim().replace(' ', '+');
	}

	private Map<String, Object> user(Account a) {
		return StandInServer.map("status", "A", "email", a.email, "gender", "", "nickname", a.nickname, "userId", a.id);
	}

	private Map<String, Object> service(Account a) {
		return StandInServer.map("userPaymentProdId", a.id, "paymentProdId", product[1], "paymentProdName", product[2], "useStartDate", a.paidFrom,
				"useEndDate", date(a.paidFrom, num(product[3])), "payUserId", a.id, "payUserNickname", a.nickname, "supportStreamYN", "Y",
				"supportDrmYN", "Y", "supportNonDrmYN", "Y", "ppStatusCd", "ACTIVE");
	}

	private static Map<String, Object> success(String code, String statusCode, String message) {
		return StandInServer.map("code", code, "statusCode", statusCode, "message", message);
	}

	// ---- rows ----

	private Map<String, Object> albumRow(Album a) {
		String image = imageUid("IMG", a.id);
		return StandInServer.map("albumId", a.id, "albumName", a.name, "artistId", a.artist.id, "artistName", a.artist.name, "mainArtistId", a.artist.id,
				"mainArtistName", a.artist.name, "mainSongId", String.valueOf(a.songs.get(0).id), "mainSongName", a.songs.get(0).name,
				"genreId", a.genreId, "genre", a.genre, "genreName", a.genre, "seriesNo", a.id, "issueDate", a.issueDate, "adultYN", "N",
				"albumLImgPath", image, "albumMImgPath", image, "albumSImgPath", image, "price", (double) a.price);
	}

	private Map<String, Object> songRow(Song s) {
		Map<String, Object> m = albumRow(s.album);
		m.putAll(StandInServer.map("songId", s.id, "songName", s.name, "playtime", s.playtime, "slfLyricYN", s.lines.isEmpty() ? "N" : "Y",
				"sellDrmYN", s.sellDrmYN, "sellStreamYN", s.sellStreamYN));
		return m;
	}

	private Map<String, Object> artistRow(Artist a) {
		return StandInServer.map("artistId", a.id, "artistName", a.name, "nationality", a.nationality, "genre", a.first.genre,
				"artistMImgPath", imageUid("ART", a.id));
	}

	private Map<String, Object> playlistRow(Playlist p) {
		return StandInServer.map("playlistId", p.id, "playlistName", p.name, "sharedPlaylistYN", p.shared ? "Y" : "N", "scrapPlaylistYN", p.scrap ? "Y" : "N",
				"totalSongCnt", p.songs.size(), "userId", p.owner, "issueDate", p.date,
				"albumMImgPath", p.songs.isEmpty() ? null : imageUid("IMG", songs.get(p.songs.get(0)).album.id));
	}

	private Map<String, Object> purchaseRow(Purchase p) {
		Map<String, Object> m = p.song != null ? songRow(p.song) : albumRow(p.album);
		m.putAll(StandInServer.map("downId", p.id, "userId", p.userId, "purchaseType", p.type, "drmType", p.drmType, "chargeYN", "Y",
				"billingStatusCode", "0000", "downStatusCd", p.downCnt > 0 ? "Y" : "N", "downCnt", p.downCnt, "regDate", p.regDate));
		return m;
	}

	private static <T> List<Map<String, Object>> rows(List<T> list, java.util.function.Function<T, Map<String, Object>> row) {
		List<Map<String, Object>> rows = new ArrayList<>();
		for (T t : list) {
			rows.add(row.apply(t));
		}
		return rows;
	}

	private List<Map<String, Object>> playlistSongs(Playlist p) {
		List<Map<String, Object>> rows = new ArrayList<>();
		for (int i = 0; i < p.songs.size(); i++) {
			Map<String, Object> row = songRow(songs.get(p.songs.get(i)));
			row.put("playlistId", p.id);
			row.put("playlistDetailId", i + 1);
			rows.add(row);
		}
		return rows;
	}

	/** One page by offset and limit (a limit of 0 or less gives all): {size, totalSize, key: rows}. */
	private static Map<String, Object> lists(String key, List<?> all, StandInServer.Req r) {
		int from = Math.min(Math.max(0, r.num("offset", 0)), all.size());
		int limit = r.num("limit", 10);
		List<?> page = all.subList(from, limit <= 0 ? all.size() : (int) Math.min((long) from + limit, all.size()));
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("size", page.size());
		m.put("totalSize", all.size());
		m.put(key, page);
		return m;
	}

	private Playlist playlist(int owner, String name, boolean scrap) {
		Playlist p = new Playlist();
		p.id = nextPlaylist++; p.owner = owner; p.name = name; p.date = today(); p.scrap = scrap;
		playlists.put(p.id, p);
		return p;
	}

	private void addSongs(Playlist p, List<String> ids) {
		for (String id : ids) {
			if (songs.containsKey(num(id)) && !p.songs.contains(num(id))) {
				p.songs.add(num(id));
			}
		}
	}

	private Purchase purchase(int userId, Song song, Album album, String drmType, String type, int albumDownId) {
		Purchase p = new Purchase();
		p.id = nextPurchase++; p.userId = userId; p.song = song; p.album = album; p.drmType = drmType; p.type = type;
		p.albumDownId = albumDownId; p.regDate = today();
		purchases.add(p);
		return p;
	}

	// ---- streaming, files and images ----

	synchronized void streamSession(StandInServer.Req r) throws IOException {
		Map<String, String> param = StandInServer.decodeStreamParam(r.get("param"));
		Song song = param == null ? null : songs.get(num(param.get("songId")));
		int userId = param == null ? 0 : num(param.get("userId"));
		Account user = null;
		for (Account a : accounts) {
			if (a.id == userId) {
				user = a;
			}
		}
		String error = param == null ? "DRM000400" : song == null ? "DRM000404" : song.sellStreamYN.equals("N") || (userId > 0 && user == null) ? "DRM000403" : "DRM000200";
		r.ex.getResponseHeaders().set("errorCode", error);
		if (error.equals("DRM000200")) {
			Session s = new Session();
			s.song = song;
			s.full = user != null && user.paidFrom != null;
			String id = String.format(Locale.US, "ST%08d", nextSession++);
			sessions.put(id, s);
			song.plays++;
			String[] headers = {"sessionId", id, "fullTrack", s.full ? "Y" : "N", "slfFile", song.lines.isEmpty() ? "" : lyricUid(song),
					"contentId", String.valueOf(song.id), "sampling", "44100", "codecTypeCd", "MP3", "bitRateCd", "32",
					"playtime", String.valueOf(s.full ? song.playtime : Math.min(60, song.playtime))};
			for (int i = 0; i < headers.length; i += 2) {
				r.ex.getResponseHeaders().set(headers[i], headers[i + 1]);
			}
		}
		r.text(200, "");
	}

	synchronized void streamPlay(StandInServer.Req r) throws IOException {
		Session s = sessions.get(r.get("sessionId"));
		if (s == null) {
			r.text(404, "No such session");
		} else {
			r.send(200, "audio/mpeg", StandInServer.mp3(s.song.name, s.song.album.artist.name, s.song.album.name, s.full ? 40 : 20));
		}
	}

	synchronized void streamNotify(StandInServer.Req r) throws IOException {
		if (sessions.containsKey(r.get("sessionId"))) {
			StandInServer.event("stream " + r.get("sessionId") + " listened " + r.get("listeningRate") + "%");
			r.text(200, "OK");
		} else {
			r.text(404, "No such session");
		}
	}

	/** downloadProc.jsp: the file of a purchase, an MP3 (type N) or a DCF (type D). */
	synchronized void download(StandInServer.Req r) throws IOException {
		Purchase p = null;
		for (Purchase q : purchases) {
			if (q.id == r.num("downId", 0) && q.song != null) {
				p = q;
			}
		}
		if (p == null || p.userId != r.num("userId", 0) || p.song.id != r.num("songId", 0)) {
			r.text(403, "No such download");
		} else if (p.downCnt >= 10) {
			r.text(420, "Download limit reached");
		} else {
			p.downCnt++;
			Song s = p.song;
			byte[] mp3 = StandInServer.mp3(s.name, s.album.artist.name, s.album.name, 40);
			r.send(200, p.drmType.equals("D") ? "application/vnd.oma.drm.content" : "audio/mpeg",
					p.drmType.equals("D") ? StandInServer.dcf(p.userId, s.id, s.name, s.album.name, s.album.artist.name, s.playtime, mp3) : mp3);
		}
	}

	/** file.do: the SLF lyric file named by fileuid. */
	synchronized void lyricFile(StandInServer.Req r) throws IOException {
		for (Song s : songs.values()) {
			if (!s.lines.isEmpty() && lyricUid(s).equals(r.get("fileuid"))) {
				r.send(200, "application/octet-stream", StandInServer.slf(s.times, s.lines));
				return;
			}
		}
		r.text(404, "No such file");
	}

	/** The cover colour for image.img?fileuid= (album or artist image) or imageSong.do?songId=. */
	synchronized String imageColor(StandInServer.Req r) {
		String uid = r.get("fileuid");
		if (uid == null) {
			Song s = songs.get(r.num("songId", 0));
			return s == null ? null : s.album.color;
		}
		for (Album a : albums.values()) {
			if (imageUid("IMG", a.id).equals(uid) || imageUid("ART", a.artist.id).equals(uid) && a.artist.first == a) {
				return a.color;
			}
		}
		return null;
	}

	synchronized void maintenance(StandInServer.Req r) throws IOException {
		long now = System.currentTimeMillis(), start, end;
		try {
			SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
			start = f.parse(maintenance[1]).getTime();
			end = f.parse(maintenance[2]).getTime();
		} catch (ParseException e) {
			throw new IOException(e);
		}
		boolean active = start <= now && now <= end;
		Map<String, Object> schedule = maintenanceList(!active && now < start && start - now <= 7L * 24 * 3600 * 1000);
		schedule.putAll(StandInServer.map("maintenance_start_date", maintenance[1], "maintenance_end_date", maintenance[2]));
		r.json(200, StandInServer.map("maintenance", maintenanceList(active), "sch_maintenance", schedule));
	}

	private Map<String, Object> maintenanceList(boolean on) {
		return StandInServer.map("maintenance", on, "maintenance_next_check", num(maintenance[3]), "maintenance_title", on ? maintenance[4] : "",
				"maintenance_text", on ? maintenance[5] : "");
	}

	// ---- helpers ----

	private static String lyricUid(Song s) {
		return String.format(Locale.US, "SLF%011d", s.id);
	}

	private static String imageUid(String kind, int id) {
		return String.format(Locale.US, "%s%08d", kind, id);
	}

	/** A keyword as sent; the older search paths encode it twice. */
	private static String keyword(StandInServer.Req r) {
		String k = r.get("keyword") == null ? "" : r.get("keyword").trim();
		try {
			return k.contains("%") || k.contains("+") ? URLDecoder.decode(k, StandardCharsets.UTF_8).trim() : k;
		} catch (IllegalArgumentException e) {
			return k;
		}
	}

	private static boolean match(String keyword, String... texts) {
		for (String t : texts) {
			if (t.toLowerCase(Locale.US).contains(keyword.toLowerCase(Locale.US))) {
				return true;
			}
		}
		return false;
	}

	private static boolean genre(StandInServer.Req r, Album a) {
		int genreId = r.num("genreId", 0);
		return genreId <= 0 || String.valueOf(genreId).equals(a.genreId);
	}

	private static <T> Comparator<T> order(StandInServer.Req r, java.util.function.Function<T, String> key) {
		Comparator<T> c = Comparator.comparing(key);
		return "asc".equalsIgnoreCase(r.get("dir")) ? c : c.reversed();
	}

	private static <T> List<T> filter(java.util.Collection<T> items, java.util.function.Predicate<T> keep) {
		List<T> list = new ArrayList<>();
		for (T t : items) {
			if (keep.test(t)) {
				list.add(t);
			}
		}
		return list;
	}

	private static <T> List<T> sorted(java.util.Collection<T> items, Comparator<? super T> c) {
		List<T> list = new ArrayList<>(items);
		Collections.sort(list, c);
		return list;
	}

	private static boolean empty(String s) {
		return s == null || s.trim().isEmpty() || s.equals("null");
	}

	private static int num(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}

	private static String today() {
		return new SimpleDateFormat("yyyyMMdd", Locale.US).format(Calendar.getInstance().getTime());
	}

	private static String date(String yyyyMMdd, int days) {
		try {
			SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd", Locale.US);
			Calendar c = Calendar.getInstance();
			c.setTime(f.parse(yyyyMMdd));
			c.add(Calendar.DAY_OF_MONTH, days);
			return f.format(c.getTime());
		} catch (ParseException e) {
			return yyyyMMdd;
		}
	}
}
