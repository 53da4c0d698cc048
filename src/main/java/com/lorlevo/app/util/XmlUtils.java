/*
 * Converts XML response strings into a flat map, lists of beans, or a list of URL strings, using
 * Android's pull parser. Each method walks parser events until END_DOCUMENT and acts on tag names.
 * The row-based parsers create a bean at a "oneRow" start tag, fill it from child tags through
 * nextText, and add it to the list at the matching end tag. The record and picture parsers also
 * check a "code" tag and return null after a toast unless its text is "1". The generic parse maps
 * tags to fields by reflection through setFieldValue. No state is shared between calls.
 */
package com.lorlevo.app.util;

import android.util.Log;
import android.util.Xml;
import android.widget.Toast;

import com.lorlevo.app.AppContext;
import com.lorlevo.app.bean.EffectInfo;
import com.lorlevo.app.bean.PictureInfo;
import com.lorlevo.app.bean.RecordAudioInfo;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

public class XmlUtils {
	/**
	 * Builds a map from tag name to text content, ignoring nesting. When a name repeats, the later
	 * value overwrites the earlier one, so <a>1</a><a>2</a> yields a=2. Outer failures are
	 * printed, and whatever pairs were collected are still returned.
	 */
	public static Map<String, String> parse(String string_xml) {
		Map<String, String> hashMap = new HashMap<String, String>();
		try {
			XmlPullParser xmlParser = Xml.newPullParser();
			ByteArrayInputStream inputStream = new ByteArrayInputStream(string_xml.getBytes());
			xmlParser.setInput(inputStream, "UTF-8");

			int evtType = xmlParser.getEventType();
			while (evtType != XmlPullParser.END_DOCUMENT) {
				// getName is only meaningful for tag events, and it is only used in the START_TAG
				// branch.
				String nodeName = xmlParser.getName();

				switch (evtType) {
				case XmlPullParser.START_TAG:
					String value = "";
					// The depth is captured before nextText so the catch can tell whether the
					// parser has stepped into a child element.
					int depth = xmlParser.getDepth();
					try {
						value = xmlParser.nextText();
					} catch (Exception e) {
						e.printStackTrace();
						// nextText() stopped at a nested element; look at it again without advancing
						if (xmlParser.getDepth() > depth) {
							continue;
						}
						// anything else (text cut off or malformed) ends the parse with the pairs read so far
						return hashMap;
					}
					if (value != null) {
						hashMap.put(nodeName, value);
					}
					break;
				default:
					break;
				}
				evtType = xmlParser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return hashMap;
	}
	
	/**
	 * Returns the rows collected once </data> is reached. It returns null when "code" is not "1",
	 * when any exception escapes, or when the document ends without a </data> tag.
	 */
	public static List<RecordAudioInfo> parseRecordAudioInfo(String string_xml) {
		RecordAudioInfo recordAudioInfo = null;
		List<RecordAudioInfo> recordAudioInfos = new ArrayList<RecordAudioInfo>();
		try {
			XmlPullParser xmlParser = Xml.newPullParser();
			ByteArrayInputStream inputStream = new ByteArrayInputStream(string_xml.getBytes());
			xmlParser.setInput(inputStream, "UTF-8");

			for (int evtType = xmlParser.getEventType(); evtType != XmlPullParser.END_DOCUMENT; evtType = xmlParser.next()) {
				String nodeName = xmlParser.getName();
				switch (evtType) {
				case XmlPullParser.START_TAG:
					// The code check runs wherever a "code" tag appears, inside or outside a row.
					if (nodeName.equals("code")) {
						if (!xmlParser.nextText().equals("1")) {
							Toast.makeText(AppContext.context(), "获取数据失败", Toast.LENGTH_SHORT).show();
							return null;
						}
					}
					if (nodeName.equals("oneRow")) {
						recordAudioInfo = new RecordAudioInfo();
					}
					// Child tags are applied only between a oneRow start and end. Matching tags
					// outside a row are skipped.
					if(null != recordAudioInfo){
						if (nodeName.equals("rid")) {
							recordAudioInfo.setRid(xmlParser.nextText());
						} else if (nodeName.equals("record_id")) {
							recordAudioInfo.setRecord_id(xmlParser.nextText());
						} else if (nodeName.equals("r_record_id")) {
							recordAudioInfo.setR_record_id(xmlParser.nextText());
						} else if (nodeName.equals("title")) {
							recordAudioInfo.setTitle(xmlParser.nextText());
						} else if (nodeName.equals("nickname")) {
							recordAudioInfo.setNickname(xmlParser.nextText());
						} else if (nodeName.equals("identity")) {
							// An empty or non-numeric identity makes parseInt throw. The outer
							// catch then discards every row and the method returns null. The same
							// holds for seen_num, comments and likes.
							recordAudioInfo.setIdentity(Integer.parseInt(xmlParser.nextText()));
						} else if (nodeName.equals("identity_name")) {
							recordAudioInfo.setIdentity_name(xmlParser.nextText());
						} else if (nodeName.equals("category")) {
							recordAudioInfo.setCategory(xmlParser.nextText());
						} else if (nodeName.equals("image")) {
							recordAudioInfo.setImage(xmlParser.nextText());
						} else if (nodeName.equals("audio")) {
							recordAudioInfo.setAudio(xmlParser.nextText());
						} else if (nodeName.equals("updatetime")) {
							recordAudioInfo.setUpdatetime(xmlParser.nextText());
						} else if (nodeName.equals("effect_file_1")) {
							recordAudioInfo.setEffect_file_1(xmlParser.nextText());
						} else if (nodeName.equals("effect_file_1_start_timing")) {
							recordAudioInfo.setEffect_file_1_start_timing(xmlParser.nextText());
						} else if (nodeName.equals("effect_file_2")) {
							recordAudioInfo.setEffect_file_2(xmlParser.nextText());
						} else if (nodeName.equals("effect_file_2_start_timing")) {
							recordAudioInfo.setEffect_file_2_start_timing(xmlParser.nextText());
						} else if (nodeName.equals("seen_num")) {
							recordAudioInfo.setSeen_num(Integer.parseInt(xmlParser.nextText()));
						} else if (nodeName.equals("comments")) {
							recordAudioInfo.setComments(Integer.parseInt(xmlParser.nextText()));
						} else if (nodeName.equals("likes")) {
							recordAudioInfo.setLikes(Integer.parseInt(xmlParser.nextText()));
						} else if (nodeName.equals("volume")) {
							String tempVolume = xmlParser.nextText();
							// Unlike the other integer tags, an empty or unparsable volume is
							// skipped. The field keeps its default and the row still counts.
							if(!StringUtils.isEmpty(tempVolume)){
								try {
									recordAudioInfo.setVolume(Integer.parseInt(tempVolume));
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						} else if (nodeName.equals("userid")) {
							recordAudioInfo.setUserid(xmlParser.nextText());
						} else if (nodeName.equals("duration")) {
							String tempDuration = xmlParser.nextText();
							// The duration tag uses the same guard as volume, so bad text leaves
							// the field unset without aborting the parse.
							if(!StringUtils.isEmpty(tempDuration)){
								try {
									recordAudioInfo.setDuration(Integer.parseInt(tempDuration));
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						} else if (nodeName.equals("seen_time")) {
							recordAudioInfo.setSeen_time(xmlParser.nextText());
						}else if (nodeName.equals("auth_time")) {
							recordAudioInfo.setAuth_time(xmlParser.nextText());
						}else if (nodeName.equals("sipid")) {
							recordAudioInfo.setSipid(xmlParser.nextText());
						}else if(nodeName.equals("favorite_time")) {
							recordAudioInfo.setFavorite_time(xmlParser.nextText());
						}else if(nodeName.equals("file")) {
							recordAudioInfo.setFile(xmlParser.nextText());
						}else if(nodeName.equals("file2")) {
							recordAudioInfo.setFile2(xmlParser.nextText());
						}else if(nodeName.equals("is_charge")) {
							recordAudioInfo.setIs_charge(xmlParser.nextText());
						}
					}
					break;
				case XmlPullParser.END_TAG:
					// The current bean is reset after it is added, so tags between rows cannot
					// modify a bean that is already in the list.
					if (nodeName.equals("oneRow")) {
						if (null != recordAudioInfo) {
							recordAudioInfos.add(recordAudioInfo);
							recordAudioInfo = null;
						}
					}

					// The early return at </data> means nothing after that tag is read.
					if (nodeName.equals("data")) {
						return recordAudioInfos;
					}
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * This follows the same scheme as parseRecordAudioInfo but ends at </info>. It returns null on
	 * a failed code check, on an exception, or when no </info> closes the document.
	 */
	public static List<PictureInfo> parsePictureInfo(String string_xml) {
		PictureInfo pictureInfo = null;
		List<PictureInfo> pictureInfos = new ArrayList<PictureInfo>();
		try {
			XmlPullParser xmlParser = Xml.newPullParser();
			ByteArrayInputStream inputStream = new ByteArrayInputStream(string_xml.getBytes());
			xmlParser.setInput(inputStream, "UTF-8");

			for (int evtType = xmlParser.getEventType(); evtType != XmlPullParser.END_DOCUMENT; evtType = xmlParser.next()) {
				String nodeName = xmlParser.getName();
				switch (evtType) {
				case XmlPullParser.START_TAG:
					if (nodeName.equals("code")) {
						if (!xmlParser.nextText().equals("1")) {
							Toast.makeText(AppContext.context(), "获取数据失败", Toast.LENGTH_SHORT).show();
							return null;
						}
					}
					if (nodeName.equals("oneRow")) {
						pictureInfo = new PictureInfo();
					}
					if (null != pictureInfo) {
						if (nodeName.equals("id")) {
							pictureInfo.setId(xmlParser.nextText());
						}
						else if (nodeName.equals("member_id")) {
							pictureInfo.setMember_id(xmlParser.nextText());
						}
						else if (nodeName.equals("file")) {
							pictureInfo.setFile(xmlParser.nextText());
						}else if (nodeName.equals("property")) {
							pictureInfo.setProperty(xmlParser.nextText());
						}else if (nodeName.equals("seq")) {
							// Empty or non-numeric seq or status text throws, and the whole call
							// returns null.
							pictureInfo.setSeq(Integer.parseInt(xmlParser.nextText()));
						}else if (nodeName.equals("status")) {
							pictureInfo.setStatus(Integer.parseInt(xmlParser.nextText()));
						}
					}
					break;
				case XmlPullParser.END_TAG:
					if (nodeName.equals("oneRow")) {
						if (null != pictureInfo) {
							pictureInfos.add(pictureInfo);
							pictureInfo = null;
						}
					}

					if (nodeName.equals("info")) {
						return pictureInfos;
					}
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * items and fields are parallel lists: the tag items[i] fills the field fields[i] of a new
	 * model instance created at each itemStr start tag. Unlike the other parsers, failures are
	 * rethrown as RuntimeException instead of returning null or a partial list.
	 */
	public static List<Object> parse(String txt, Class<?> model, List<String> fields, List<String> items, String itemStr) {
		Log.v("rss", "开始解析XML.");
		Object object = null;
		List<Object> list = new ArrayList<Object>();
		try {
			XmlPullParser xmlParser = Xml.newPullParser();
			ByteArrayInputStream inputStream = new ByteArrayInputStream(txt.getBytes());
			xmlParser.setInput(inputStream, "UTF-8");

			for (int evtType = xmlParser.getEventType(); evtType != XmlPullParser.END_DOCUMENT; evtType = xmlParser.next()) {
				switch (evtType) {
				case XmlPullParser.START_TAG:
					if (itemStr.equals(xmlParser.getName())) {
						// newInstance needs an accessible no-argument constructor. Otherwise it
						// throws, and the throw surfaces through the catch below.
						object = model.newInstance();
					}
					if (null != object && items.contains(xmlParser.getName())) {
						// Values are always passed as Strings, so each mapped field must accept a
						// String or setFieldValue throws. With duplicate tag names in items,
						// indexOf picks the first field.
						setFieldValue(object, fields.get(items.indexOf(xmlParser.getName())), xmlParser.nextText());
					}
					break;
				case XmlPullParser.END_TAG:
					if (itemStr.equals(xmlParser.getName())) {
						// The object added here is the one created at the matching start tag. If
						// itemStr elements were nested, the inner end tag would add the object and
						// clear it.
						list.add(object);
						object = null;
					}
					break;
				}
			}
			return list;
		} catch (Exception e) {
			Log.e("rss", "解析XML异常：" + e.getMessage());
			throw new RuntimeException("解析XML异常：" + e.getMessage());
		}
	}

	/**
	 * getDeclaredField finds only fields declared on the object's own class, not on superclasses.
	 * setAccessible lets private fields be written. Any failure is replaced by a RuntimeException
	 * with no message or cause.
	 */
	public static void setFieldValue(Object object, String fieldName, Object value) {
		try {
			Field field = object.getClass().getDeclaredField(fieldName);
			field.setAccessible(true);
			field.set(object, value);
		} catch (Exception e) {
			throw new RuntimeException();
		}
	}
	
	/**
	 * There is no code check and no terminating tag here: the whole document is read. On an
	 * exception, the rows completed so far are returned instead of null.
	 */
	public static List<EffectInfo> parseEffectInfo(String string_xml) {
		List<EffectInfo> effectInfos = new ArrayList<EffectInfo>();
		EffectInfo effectInfo = null;
		try {
			XmlPullParser xmlParser = Xml.newPullParser();
			ByteArrayInputStream inputStream = new ByteArrayInputStream(string_xml.getBytes());
			xmlParser.setInput(inputStream, "UTF-8");

			for (int evtType = xmlParser.getEventType(); evtType != XmlPullParser.END_DOCUMENT; evtType = xmlParser.next()) {
				String nodeName = xmlParser.getName();
				switch (evtType) {
				case XmlPullParser.START_TAG:
					if (nodeName.equals("oneRow")) {
						effectInfo = new EffectInfo();
					}
					if (null != effectInfo) {
						if (nodeName.equals("effect_id")) {
							// The tag-to-setter mapping is not by name: effect_id sets the id,
							// filename sets the file URL, and desc sets the file name.
							effectInfo.setId(xmlParser.nextText());
						} else if (nodeName.equals("filename")) {
							effectInfo.setFileUrl(xmlParser.nextText());
						} else if (nodeName.equals("desc")) {
							effectInfo.setFileName(xmlParser.nextText());
						}
					}
					break;
				case XmlPullParser.END_TAG:
					if (nodeName.equals("oneRow")) {
						if (null != effectInfo) {
							effectInfos.add(effectInfo);
							effectInfo = null;
						}
					}
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return effectInfos;
	}
	
	/**
	 * Collects one URL per oneRow, namely the last filename text seen before that row's end tag.
	 * For example, <oneRow><filename>a</filename><filename>b</filename></oneRow> gives ["b"].
	 */
	public static List<String> parseImageUrl(String string_xml) {
		List<String> imageUrls = new ArrayList<String>();
		
		String imgUrl = null;
		try {
			XmlPullParser xmlParser = Xml.newPullParser();
			ByteArrayInputStream inputStream = new ByteArrayInputStream(string_xml.getBytes());
			xmlParser.setInput(inputStream, "UTF-8");

			for (int evtType = xmlParser.getEventType(); evtType != XmlPullParser.END_DOCUMENT; evtType = xmlParser.next()) {
				String nodeName = xmlParser.getName();
				switch (evtType) {
				case XmlPullParser.START_TAG:
					if (nodeName.equals("filename")) {
						// imgUrl is not tied to a row start, so a filename read outside any row is
						// carried into the next oneRow that ends.
						imgUrl = xmlParser.nextText();
					}
					break;
				case XmlPullParser.END_TAG:
					if (nodeName.equals("oneRow")) {
						// A row without any filename adds nothing, since imgUrl stays null after
						// the previous reset.
						if (null != imgUrl) {
							imageUrls.add(imgUrl);
							imgUrl = null;
						}
					}
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return imageUrls;
	}
}
