/*
 * Reads an OFD invoice into a VatInvoice by rendering it to SVG with OfdConvertUtil, where each
 * svg element is one page. For every page, firstSort places text elements in a table keyed by row
 * y, then column x. secondSort joins neighbouring glyphs into cells, getListByMap turns the table
 * into ordered rows, and getDataJsonByList builds the page text plus a map of keyword positions.
 * The invoice type is taken from the first page and picks VatInvoiceRead or DigitalInvoiceRead,
 * which fill the shared invoice and item list page by page. InvoiceReadUtils.setModelItemData then
 * finishes the item rows, and getReturnJson wraps every outcome.
 */
package kd.imc.aws.ofd.util.analysis;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.TreeMap;

import kd.imc.aws.ofd.util.model.TextCode;
import kd.imc.aws.ofd.util.model.VatInvoice;
import kd.imc.aws.ofd.util.model.VatInvoiceItem;
import kd.imc.aws.ofd.util.ofd.OfdConvertUtil;
import kd.imc.rim.file.pdfanalysis.utils.analysis.digital.DigitalPdfConstants;
import kd.imc.rim.file.pdfanalysis.utils.analysis.digital.InvoiceTypeEnum;
import kd.imc.rim.file.pdfanalysis.utils.analysis.digital.SpecialCodeEnum;

import org.apache.commons.lang3.StringUtils;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * ofd文件数据读取
 */
public class OfdReadUtils {

	/**
	 * Returns type "1" for VAT electronic invoices, "2" for digital ones and "-1" otherwise. Any
	 * exception, including SVG parse or number format errors, is caught and returned with the type
	 * reached so far and "ERROR" plus the message.
	 */
	public static JSONObject readData(byte[] fileBytes) {
		String type = "-1";
		VatInvoice invoice = new VatInvoice();

		try {
			// 将ofd文件转换为svg
			String svgStr = OfdConvertUtil.ofdToSvgStr(fileBytes, false,-1);
			Document documents = DocumentHelper.parseText(svgStr);

			// 每个svg节点对应一页
			List<Element> svgList = documents.getRootElement().elements("svg");
			if (svgList == null || svgList.isEmpty()) {
				return getReturnJson("-1", "Unsupported files", "Unsupported files", null);
			}

			// 初始化发票子项
			List<VatInvoiceItem> initItemList = new ArrayList<>();

			InvoiceTypeEnum invoiceTypeEnum = null;
			for (int i = 0; i < svgList.size(); i++) {
				Element pageEle = svgList.get(i);
				// 过滤用于显示发票文字排版节点离开，生成map
				Map<BigDecimal, Map<BigDecimal, TextCode>> coordinateMap = firstSort(pageEle);
				// 格式排版
				Map<BigDecimal, Map<BigDecimal, TextCode>> secondSortMap = secondSort(coordinateMap);
				// The type is read only from page 0 and reused for every later page.
				if (i == 0) {
					// 获得发票类型
					invoiceTypeEnum = getInvoiceType(secondSortMap);
				}
				// A first page whose cells match no invoice type description ends the read as
				// unsupported.
				if (invoiceTypeEnum == null) {
					return getReturnJson(type, "Unsupported files", "Unsupported files", null);
				}
				invoice.setInvoiceType(invoiceTypeEnum.getCode());
				// 将排版map转换为行列表
				List<List<TextCode>> codeList = getListByMap(secondSortMap);
				// 处理数据
				JSONObject pageContentJson = OfdReadUtils.getDataJsonByList(codeList);
				// Both readers receive the same invoice and initItemList, so data gathered on
				// earlier pages is still there. The page count and current index are passed on as
				// well.
				if (InvoiceTypeEnum.VAT_ELE_INVOICE_ORDINARY == invoiceTypeEnum
						|| InvoiceTypeEnum.VAT_ELE_INVOICE_SPECIAL == invoiceTypeEnum) {
					// 电子发票数据处理
					VatInvoiceRead.readData(invoice, initItemList, pageContentJson, codeList, svgList.size(), i);
					type = "1";
				} else if (InvoiceTypeEnum.DIGITAL_ELE_INVOICE_ORDINARY == invoiceTypeEnum
						|| InvoiceTypeEnum.DIGITAL_ELE_INVOICE_SPECIAL == invoiceTypeEnum) {
					// 数电发票处理
					DigitalInvoiceRead.readData(invoice, initItemList, pageContentJson, codeList, svgList.size(), i);
					type = "2";
				}
			}
			// 处理商品行等数据
			InvoiceReadUtils.setModelItemData(invoice, initItemList);
		} catch (Exception e) {
			return getReturnJson(type, null, "ERROR" + e.getMessage(), null);
		}
		return getReturnJson(type, null, null, invoice);
	}

	/**
	 * 二次格式排版，将同一个水平坐标，并且处于理接近的角标放到一个格子里面
	 * 
	 * @param firstSortMap
	 * @return
	 */
	public static Map<BigDecimal, Map<BigDecimal, TextCode>> secondSort(
			Map<BigDecimal, Map<BigDecimal, TextCode>> firstSortMap) {
		// Rows are re-inserted through setSortContentData with a tolerance of 5, so merged cells
		// from rows up to 5 units apart can land in one row.
		Map<BigDecimal, Map<BigDecimal, TextCode>> secondSortMap = new TreeMap<>();
		for (Entry<BigDecimal, Map<BigDecimal, TextCode>> firstMapEntry : firstSortMap.entrySet()) {
			// 一次排版后，纵坐标
			BigDecimal yKey = firstMapEntry.getKey();
			Map<BigDecimal, TextCode> xMap = firstMapEntry.getValue();
			// 当前的内容
			String everyContent = "";
			// 当前角标开头
			BigDecimal xFirst = BigDecimal.ZERO;
			// 上一个角标
			BigDecimal lastX = BigDecimal.ZERO;
			// 上一个角标的宽度
			BigDecimal lastWidth = BigDecimal.ZERO;
			// 当前内容的宽度
			BigDecimal totalWidth = BigDecimal.ZERO;
			for (Entry<BigDecimal, TextCode> xMapEntry : xMap.entrySet()) {
				BigDecimal xKey = xMapEntry.getKey();
				TextCode pdfTextCode = xMapEntry.getValue();

				// One unit of padding is added to each glyph width, which widens the gap accepted
				// as contiguous.
				BigDecimal width = pdfTextCode.getWidth().add(BigDecimal.ONE);
				String content = pdfTextCode.getContent();
				// 去除专票的"增值税电子发票"发字， 否则公式判断有点问题
				if ("发".equals(content) && everyContent.endsWith("增值税电子")) {
					continue;
				}
				// totalWidth is zero only before the first glyph of a cell, so that glyph's x
				// becomes the cell start.
				if (totalWidth.compareTo(BigDecimal.ZERO) == 0) {
					xFirst = xKey;
				}

				// 判断角标之间间隔距离
				BigDecimal diffBig;
				// 对冒号判断是否有拆开的情况，比如【名称：】，拆成【名称】和【：】
				if (everyContent.endsWith(DigitalPdfConstants.EN_COLON)
						|| everyContent.endsWith(DigitalPdfConstants.CN_COLON)) {
					// After a colon the gap allowed is 5 instead of 0.5, so a label and its
					// split-off colon or value stay in one cell.
					diffBig = new BigDecimal("5");
				} else {
					diffBig = new BigDecimal("0.5");
				}

				// A glyph joins the current cell when it starts no later than the previous start
				// plus padded width plus gap. Example: lastX 100 and lastWidth 11 give 111.5 with
				// gap 0.5. A glyph at 111 joins the cell, while one at 112 closes the cell and
				// starts a new one.
				if (lastX.compareTo(BigDecimal.ZERO) == 0 || lastX.add(lastWidth).add(diffBig).compareTo(xKey) >= 0) {
					// 角标连续，拼接内容
					everyContent += content;
					totalWidth = totalWidth.add(width);
				} else {
					// 角标未连续，放入数据
					setSortContentData(secondSortMap, xFirst, yKey, totalWidth, everyContent, 5);
					// 初始化参数
					everyContent = content;
					totalWidth = width;
					xFirst = xKey;

				}
				lastX = xKey;
				lastWidth = width;
			}
			// 最后一批数据，如果有值，就放入到数据集合中
			if (StringUtils.isNotBlank(everyContent)) {
				setSortContentData(secondSortMap, xFirst, yKey, totalWidth, everyContent, 5);
			}
		}
		return secondSortMap;
	}

	/**
	 * 获得发票类型
	 * 
	 * @param secondSortMap
	 * @return
	 */
	private static InvoiceTypeEnum getInvoiceType(Map<BigDecimal, Map<BigDecimal, TextCode>> secondSortMap) {
		// 循环获得发票类
		for (Entry<BigDecimal, Map<BigDecimal, TextCode>> secondSortEntity : secondSortMap.entrySet()) {
			// Rows come in ascending y and cells in ascending x, so the topmost, leftmost cell
			// whose whole content matches a type description decides.
			Map<BigDecimal, TextCode> codeMap = secondSortEntity.getValue();
			for (Entry<BigDecimal, TextCode> codeEntry : codeMap.entrySet()) {
				String content = codeEntry.getValue().getContent();
				InvoiceTypeEnum typeEnum = InvoiceTypeEnum.getByDesc(content);
				if (typeEnum != null) {
					return typeEnum;
				}
			}
		}
		return null;
	}

	/**
	 * 处理数据，计算 将内容按制表格式放入集合，扫描文本，保存关键词位置坐标数据到map
	 *
	 * @param contentList 发票内容数据（二次排序后的）
	 * @return 扫描结果数据的json (包括发票信息，商品信息）
	 */
	public static JSONObject getDataJsonByList(List<List<TextCode>> contentList) {
		JSONObject dataJson = new JSONObject();

		// 关键词位置坐标数据map
		Map<String, TextCode> specialMap = getSpecialMap(contentList);

		StringBuilder sb = new StringBuilder();
		// Each row becomes one line of allText, with cell contents joined without separators and
		// lines ended by CRLF.
		contentList.forEach(list -> {
			// 横坐标
			BigDecimal x = BigDecimal.ZERO;
			// 纵坐标
			BigDecimal y = BigDecimal.ZERO;
			// 当前内容多长，为汉字数*mm,原始数据长度不满足
			BigDecimal width = BigDecimal.ZERO;
			StringBuilder lineStr = new StringBuilder();
			for (TextCode code : list) {
				// x is zero only before the first cell of the row, so the row's start position is
				// taken from that cell.
				if (x.compareTo(BigDecimal.ZERO) == 0) {
					// 设置横坐标起始值，纵坐标起始值
					x = code.getX();
					y = code.getY();
				}
				String specialCode = null;
				String content = code.getContent();
				BigDecimal currentX = code.getX();
				// 密码区、购方信息、销方信息的起始坐标
				if ("密".equals(content) && currentX.compareTo(new BigDecimal("300")) > 0) {
					specialCode = SpecialCodeEnum.CODE_AREA.getCode();
				} else if ("购".equals(content) && currentX.compareTo(new BigDecimal("60")) < 0) {
					// 买方信息起始横坐标
					specialCode = SpecialCodeEnum.BUYER_INFO.getCode();
				} else if ("销".equals(content)) {
					specialCode = SpecialCodeEnum.SALER_INFO.getCode();
				}

				if (specialCode != null) {
					specialMap.putIfAbsent(specialCode, new TextCode(code.getX(), code.getY(), width, content));
				}
				// After each cell, width spans from the row start to the end of this cell, so a
				// marker records the width of the text before it.
				width = code.getX().add(code.getWidth()).subtract(x);
				// 特特殊处理，数字加上¥
				if (lineStr.toString().startsWith(SpecialCodeEnum.COMBINE_TOTAL.getDesc())
						&& !content.startsWith("¥")) {
					content = "¥" + content;
				}
				lineStr.append(content);
			}
			// 比如处理如名称：,税率:之类带冒号的内容
			setSpecialMap(specialMap, lineStr.toString(), x, y, width);
			sb.append(lineStr).append("\r\n");
		});
		dataJson.put("allText", sb.toString());
		dataJson.put("specialMap", specialMap);
		return dataJson;
	}

	/**
	 * 获得发票关键词 横坐标相同的放在一起
	 * 
	 * @param contentList
	 * @return
	 */
	private static Map<String, TextCode> getSpecialMap(List<List<TextCode>> contentList) {
		// 关键词位置坐标数据map
		Map<String, TextCode> specialMap = new HashMap<>();
		// 模糊横坐标误差相同的放在一起
		Map<BigDecimal, List<TextCode>> xCodeMap = new TreeMap<>();
		// Only cells whose whole content is one of the keyword strings are grouped by approximate
		// x column, in row order.
		contentList.forEach(codeList -> {
			codeList.forEach(code -> {
				String content = code.getContent();
				// 如：包含发票号码、发票代码、地址、电话、名称、纳税人识别号、登记识别号、税率等信息的字符添加到xCodeMap
				if (DigitalPdfConstants.SPECIAL_KEYS.contains(content)
						|| DigitalPdfConstants.SPECIAL_STR_KEYS.contains(content)) {
					setXcodeMap(xCodeMap,code);
				}
			});
		});

		for (Entry<BigDecimal, List<TextCode>> listEntry : xCodeMap.entrySet()) {
			StringBuilder contentBuilder = new StringBuilder();
			// 上字符纵坐标
			BigDecimal lastY = BigDecimal.ZERO;
			List<TextCode> currentList = listEntry.getValue();
			TextCode firstCode = currentList.get(0);
			for (TextCode textCode : currentList) {
				// Within a column, a cell whose y is within 50 of the previous cell's y is
				// appended to the current string. A larger jump closes the group, which is matched
				// and stored under its first cell.
				if (lastY.compareTo(BigDecimal.ZERO) == 0
						|| lastY.subtract(textCode.getY()).abs().compareTo(new BigDecimal("50")) <= 0) {
					// 同一组属性的纵坐标误差在50以内拼接成同一字符串
					contentBuilder.append(textCode.getContent());
				} else {
					// 超过50则划分成新的数据
					setSpecialMap(specialMap, contentBuilder.toString(), firstCode);
					contentBuilder = new StringBuilder();
					firstCode = textCode;
					contentBuilder.append(firstCode.getContent());
				}
				lastY = textCode.getY();
			}
			setSpecialMap(specialMap, contentBuilder.toString(), firstCode);
		}

		return specialMap;
	}

	/**
	 * The first enum in SPECIAL_ENUMS order whose description prefixes the joined text wins. put
	 * overwrites, so a later group with the same key replaces an earlier one.
	 */
	private static void setSpecialMap(Map<String, TextCode> specialMap, String content, TextCode code) {
		for (SpecialCodeEnum specialCodeEnum : DigitalPdfConstants.SPECIAL_ENUMS) {
			// 根据上字符内容，配对关键词，放入specialMap
			if (content.startsWith(specialCodeEnum.getDesc())) {
				specialMap.put(specialCodeEnum.getCode(), code);
				return;
			}
		}
	}
	
	/**
	 * 匹配模糊的横坐标（0-5）
	 * @param xCodeMap
	 * @param code
	 */
	private static void setXcodeMap(Map<BigDecimal,List<TextCode>> xCodeMap,TextCode code) {
		// Tries x, then x+i before x-i for i from 1 to 5, so the nearest existing key wins and
		// ties go to the larger key. Example: with a key 100, x=103 checks 103, 104, 102, 105, 101
		// and 106, then finds 100. The code is added under 100, not 103.
		BigDecimal x = code.getX();
		List<TextCode> list = null;
		// x的模糊匹配范围0~5
		for(int i=0;i<6;i++) {
			list = xCodeMap.get(x.add(new BigDecimal(i)));
			if(list!=null) {
				x=x.add(new BigDecimal(i));
				break; 
			}
			list = xCodeMap.get(x.subtract(new BigDecimal(i)));
			if(list!=null) {
				x=x.subtract(new BigDecimal(i));
				break;
			}
		}
		//如果没有模糊匹配上新建list,并且key是新坐标
		if(list==null) {
			list = new ArrayList<>();
		}

		list.add(code);
		xCodeMap.put(x, list);
	}

	/**
	 * 用于判断 key:value关键词，如名称：,税率:，记录关键词所在行的位置
	 * 
	 * @param specialMap
	 * @param str
	 * @param x
	 * @param y
	 * @param width
	 */
	public static void setSpecialMap(Map<String, TextCode> specialMap, String str, BigDecimal x, BigDecimal y,
			BigDecimal width) {
		// Blank lines have no keyword and are ignored.
		if (StringUtils.isBlank(str)) {
			return;
		}
		// 匹配关键词信息
		SpecialCodeEnum specialCode = SpecialCodeEnum.getByDesc(str);
		if (specialCode != null) {
			TextCode pdfTextCode = new TextCode(x, y, width, str);
			String code = specialCode.getCode();
			// 开户行及账号 分为 购方 和 销方
			if (SpecialCodeEnum.BANK_ACCOUNT == specialCode) {
				if (!specialMap.containsKey(SpecialCodeEnum.BUYER_ACCOUNT.getCode())) {
					code = SpecialCodeEnum.BUYER_ACCOUNT.getCode();
				} else {
					code = SpecialCodeEnum.SALER_ACCOUNT.getCode();
				}
			}
			// 只保留首次匹配的位置
			specialMap.putIfAbsent(code, pdfTextCode);
		}
	}

	/**
	 * 将内容放入排版map，纵坐标在误差范围内的放到同一行
	 *
	 * @param contentMap
	 * @param x
	 * @param y
	 * @param width
	 * @param content
	 * @param diff 纵坐标允许的误差
	 */
	public static void setSortContentData(Map<BigDecimal, Map<BigDecimal, TextCode>> contentMap, BigDecimal x,
			BigDecimal y, BigDecimal width, String content, int diff) {
		// Blank content is dropped, so whitespace-only text never creates a row.
		if (StringUtils.isBlank(content)) {
			return;
		}
		// 向上查找误差范围内已有的行
		Map<BigDecimal, TextCode> xMap = contentMap.get(y);
		BigDecimal currentY = y;
		// Only rows above, with y down to y-diff, are searched. Example: diff 2 and y 150 with a
		// row at 149 puts the cell in row 149, and its TextCode gets y 149.
		for (int i = 1; i <= diff && xMap == null; i++) {
			currentY = y.subtract(new BigDecimal(i));
			xMap = contentMap.get(currentY);
		}
		// 已有行包含信息关键词时不合并
		if (xMap != null) {
			for (TextCode code : xMap.values()) {
				if (DigitalPdfConstants.INFO_KEYS.contains(code.getContent())) {
					xMap = null;
					break;
				}
			}
		}
		if (xMap == null) {
			currentY = y;
			xMap = contentMap.computeIfAbsent(y, k -> new TreeMap<>());
		}
		// A cell at an x already present in the row replaces the earlier cell.
		xMap.put(x, new TextCode(x, currentY, width, content));
	}

	/**
	 * 将排版map转换为行列表
	 * 
	 * @param secondSortMap
	 * @return
	 */
	public static List<List<TextCode>> getListByMap(Map<BigDecimal, Map<BigDecimal, TextCode>> secondSortMap) {
		// Rows come out in ascending y and, because inner maps are TreeMaps, cells in ascending x.
		List<List<TextCode>> list = new ArrayList<>(secondSortMap.size());
		for (Entry<BigDecimal, Map<BigDecimal, TextCode>> secondSortEntry : secondSortMap.entrySet()) {
			Map<BigDecimal, TextCode> xMap = secondSortEntry.getValue();
			List<TextCode> xList = new ArrayList<>(xMap.size());
			for (Entry<BigDecimal, TextCode> xMapEntry : xMap.entrySet()) {
				xList.add(xMapEntry.getValue());
			}
			list.add(xList);
		}
		return list;
	}

	/**
	 * 规范数据内容
	 * 
	 * @param str
	 * @return
	 */
	public static String replaceSpecailChar(String str) {
		// 去空，
		if (StringUtils.isBlank(str)) {
			return str;
		}
		// Removes ASCII, full-width and no-break spaces and turns full-width brackets, yen sign,
		// colon and asterisk into their ASCII or common forms. Several Kangxi radical code points
		// are also mapped to the matching common ideographs, so keyword matching sees one
		// spelling.
		str = str.replaceAll(" ", "").replaceAll("　", "").replaceAll("（", "(").replaceAll("）", ")")
				.replaceAll("￥", "¥");
		str = str.replaceAll("：", ":").replaceAll("\u00A0", "").replaceAll("＊", "*").replaceAll("\u2F08", "人")
				.replaceAll("\u2F47", "日").replaceAll("\u2F6C", "目").replaceAll("\u2FA6", "金").replaceAll("\u2F29", "小")
				.replaceAll("\u2F45", "方").replaceAll("\u4FE1", "信");// 信

		return str;
	}

	/**
	 * 生成保存发票文字排版下的map
	 * 
	 * @param svgEle
	 * @return
	 */
	public static Map<BigDecimal, Map<BigDecimal, TextCode>> firstSort(Element svgEle) {
		Map<BigDecimal, Map<BigDecimal, TextCode>> map = new TreeMap<>();
		List<Element> elements = svgEle.elements("text");
		for (Element element : elements) {
			BigDecimal lastX = BigDecimal.ZERO;
			// 获取节点内容，如果有子节点，再从子节点中获取文本内容
			String text = element.getText();
			// With tspan children, the text is their joined content, and lastX holds the x of the
			// last tspan, taken later as the end of the text.
			List<Element> tspanList = element.elements("tspan");
			if (tspanList != null && !tspanList.isEmpty()) {
				StringBuilder sb = new StringBuilder();
				for (Element tspan : tspanList) {
					sb.append(tspan.getText());
					lastX = new BigDecimal(tspan.attributeValue("x").replace("mm", ""));
				}
				text = sb.toString();
			}
			// 对text对应X,Y，字体大小，进行提取
			BigDecimal x = new BigDecimal(element.attributeValue("x").replace("mm", ""));
			BigDecimal y = new BigDecimal(element.attributeValue("y").replace("mm", ""));
			BigDecimal fontSize = new BigDecimal(element.attributeValue("font-size").replace("mm", ""));
			String transform = element.attributeValue("transform");
			// 按变换矩阵计算实际坐标，带旋转或倾斜的文字跳过
			if (StringUtils.isNotEmpty(transform) && transform.contains("matrix")) {
				transform = transform.replace("matrix(", "").replace(")", "");
				String[] ctmStrArr = transform.split(" ");
				BigDecimal a = new BigDecimal(ctmStrArr[0]);
				BigDecimal b = new BigDecimal(ctmStrArr[1]);
				BigDecimal c = new BigDecimal(ctmStrArr[2]);
				BigDecimal d = new BigDecimal(ctmStrArr[3]);
				BigDecimal e = pxToMm(new BigDecimal(ctmStrArr[4]));
				BigDecimal f = pxToMm(new BigDecimal(ctmStrArr[5]));

				// Any nonzero b or c means rotation or skew, and such text is skipped.
				if (b.compareTo(BigDecimal.ZERO) != 0 || c.compareTo(BigDecimal.ZERO) != 0) {
					continue;
				}
				// Only scale and translation are applied. The translation is first turned from
				// 96-per-inch pixels into millimetres, and the result is rounded to whole
				// millimetres.
				x = a.multiply(x).add(e).setScale(0, RoundingMode.HALF_UP);
				y = d.multiply(y).add(f).setScale(0, RoundingMode.HALF_UP);

				if (lastX.compareTo(BigDecimal.ZERO) != 0) {
					// 短文本末尾“x”坐标
					lastX = a.multiply(lastX).add(e).setScale(0, RoundingMode.HALF_UP);
				}
			}

			// Positions are converted from millimetres to 1/72-inch units and rounded to integers,
			// which fixes the scale of every threshold used later.
			y = mmToPx(y).setScale(0, RoundingMode.HALF_UP);
			x = mmToPx(x).setScale(0, RoundingMode.HALF_UP);
			BigDecimal width;
			// Without tspans, width is estimated as font size times character count. With tspans,
			// it runs from the start to the last tspan's x, so it excludes the last glyph.
			if (lastX.compareTo(BigDecimal.ZERO) == 0) {
				width = mmToPx(fontSize).multiply(new BigDecimal(text.length())).setScale(0, RoundingMode.HALF_UP);
			} else {
				width = mmToPx(lastX).subtract(x).setScale(0, RoundingMode.HALF_UP);
			}
			// 单独的“/”调整位置和宽度
			if ("/".equals(text)) {
				x = x.subtract(new BigDecimal("8"));
				width = new BigDecimal("11");
			}
			// 将数据放入到map
			setSortContentData(map, x, y, width, replaceSpecailChar(text), 2);
		}
		return sortMap(map);
	}

	/**
	 * 根据实际情况重新排序（吧样式放在一个格子里）
	 *
	 * @param map
	 * @return
	 */
	private static Map<BigDecimal, Map<BigDecimal, TextCode>> sortMap(Map<BigDecimal, Map<BigDecimal, TextCode>> map) {
		// The first pass inserted rows in document order, and setSortContentData only looks
		// upward. A cell at y 150 placed before a row at 149 existed stayed separate, and
		// replaying in ascending y lets it merge.
		Map<BigDecimal, Map<BigDecimal, TextCode>> currentMap = new TreeMap<>();
		for (Entry<BigDecimal, Map<BigDecimal, TextCode>> entry : map.entrySet()) {
			// 纵坐标下的xMap
			Map<BigDecimal, TextCode> codeMap = entry.getValue();
			for (Entry<BigDecimal, TextCode> xEntry : codeMap.entrySet()) {
				TextCode code = xEntry.getValue();
				// 将数据放入到map
				setSortContentData(currentMap, code.getX(), code.getY(), code.getWidth(), code.getContent(), 2);
			}
		}
		return currentMap;
	}

	private static BigDecimal pxToMm(BigDecimal value) {
		// Uses 25.4 mm per inch at 96 units per inch. Example: 96 becomes 25.4.
		return value.multiply(new BigDecimal("25.4")).divide(new BigDecimal("96"), 6, RoundingMode.HALF_UP);
	}

	private static BigDecimal mmToPx(BigDecimal value) {
		// Uses 72 units per 25.4 mm. Example: 25.4 becomes 72.
		return value.multiply(new BigDecimal("72")).divide(new BigDecimal("25.4"), 6, RoundingMode.HALF_UP);
	}

	/**
	 * 读取失败，失败原因，错误原因
	 * 
	 * @param type
	 * @param description
	 * @param error
	 * @param data
	 * @return
	 */
	public static JSONObject getReturnJson(String type, String description, String error, Object data) {
		// For types "1" and "2", the description is replaced by a fixed Chinese label for the
		// invoice kind, whatever was passed in.
		if ("1".equals(type)) {
			description = "非数电票";
		} else if ("2".equals(type)) {
			description = "数电票";
		}
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("type", type);
		jsonObject.put("description", description);
		jsonObject.put("error", error);
		jsonObject.put("invoice", data);
		return jsonObject;
	}
}
