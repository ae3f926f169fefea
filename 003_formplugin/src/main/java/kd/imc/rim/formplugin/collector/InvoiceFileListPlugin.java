/*
 * Backs the rim_invoice_file list with file preview and regeneration of derived files. Clicking a
 * hyperlink column whose name ends in "url" opens an attachment preview of the path stored in that
 * column for the clicked row. The "createimage" toolbar item loads the selected records and
 * rebuilds their files from the OFD source if there is one, otherwise from the PDF. Paths already
 * stored are passed to the converters as upload targets and left unchanged in the record. Empty
 * paths receive the path the converter returns, and only then is the record saved.
 */
package kd.imc.rim.formplugin.collector;

import java.io.InputStream;
import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.list.BillList;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.imc.rim.common.utils.FileUtils;
import kd.imc.rim.common.utils.MD5;
import kd.imc.rim.common.utils.itextpdf.UrlServiceUtils;
import kd.imc.rim.file.utils.FileConvertUtils;

import org.apache.commons.lang3.StringUtils;

/**
 *
 * @desc 发票归档档案插件
 */
public class InvoiceFileListPlugin extends AbstractListPlugin {


    @Override
    public void registerListener(EventObject e) {
    }


    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        String fieldName = args.getFieldName();
        //新增url自定义字段,点击该字段时可预览存储的文件
        if (fieldName.endsWith("url")) {
            // Cancelling the default hyperlink handling leaves the preview as the only effect of
            // the click.
            args.setCancel(true);
            BillList billList = this.getControl("billlistap");
            ListSelectedRow currentSelectedRowInfo = billList.getCurrentSelectedRowInfo();
            Object pk = currentSelectedRowInfo.getPrimaryKeyValue();
            // Reads only the clicked column from the record whose id is the clicked row's primary
            // key.
            DynamicObject object = QueryServiceHelper.queryOne("rim_invoice_file", fieldName, new QFilter[]{new QFilter("id", "=", pk)});
            // The stored value is an attachment file path, and it is turned into a preview URL
            // before opening.
            this.getView().openUrl(UrlServiceUtils.getAttachmentPreviewUrl(object.getString(fieldName)));
        }
    }


    @Override
    public void itemClick(ItemClickEvent evt) {
        if ("createimage".equals(evt.getItemKey())) {
            BillList billList = this.getControl("billlistap");
            ListSelectedRowCollection collection = billList.getSelectedRows();
            Object[] pkValues = collection.getPrimaryKeyValues();
            // With nothing selected, a 4-second tip is shown and no records are loaded.
            if (pkValues.length < 1) {
                this.getView().showTipNotification
                        (ResManager.loadKDString("没有选择文件", "InvoiceFileListPlugin_0", "imc-rim-formplugin"), 4000);
                return;
            }
            // Loaded rather than queried so the records can be changed and saved; only the id and
            // the four path fields are read.
            DynamicObject[] obj = BusinessDataServiceHelper.load
                    ("rim_invoice_file", "id,pdf_url,ofd_url,image_url,snapshot_url", new QFilter[]{new QFilter("id", "in", pkValues)});
            for (DynamicObject dynamicObject : obj) {
                // Stays false unless a path field is set, so records whose stored paths are all
                // reused are not saved.
                boolean needUpdate = false;
                // trimToEmpty maps null to "", so the isEmpty checks below cover both missing and
                // blank paths.
                String pdfUrl = StringUtils.trimToEmpty(dynamicObject.getString("pdf_url"));
                String ofdUrl = StringUtils.trimToEmpty(dynamicObject.getString("ofd_url"));
                String snapshotUrl = StringUtils.trimToEmpty(dynamicObject.getString("snapshot_url"));
                try {
                    if (!StringUtils.isEmpty(ofdUrl)) {
                        // The decoded stream is closed by try-with-resources; its bytes are read
                        // once and reused for both the PDF and the image conversion.
                        try (InputStream fileInputStream = UrlServiceUtils.getAttachmentDecodedStream(FileServiceFactory.getAttachmentFileService().getInputStream(ofdUrl))) {
                            byte[] fileContent = FileUtils.getByte(fileInputStream);
                            // 已有pdf url时，按原url重新生成pdf，不覆盖原来的pdf url
                            if (!StringUtils.isEmpty(pdfUrl)) {
                                // The file name is the MD5 hex of the existing PDF path plus
                                // ".pdf", so 32 hex characters followed by ".pdf"; an empty result
                                // means the conversion failed.
                                String pdfimage = FileConvertUtils.ofd2pdf(fileContent, MD5.md5Hex(pdfUrl) + ".pdf", pdfUrl);
                                if (StringUtils.isEmpty(pdfimage)) {
                                    this.getView().showTipNotification
                                            (ResManager.loadKDString("生成pdf失败", "InvoiceFileListPlugin_3", "imc-rim-formplugin"), 4000);
                                    // Returning leaves itemClick entirely, so the remaining
                                    // selected records are not processed, while records saved
                                    // earlier in the loop stay saved.
                                    return;
                                }
                            } else {
                                // Without a PDF path, a new PDF is generated and its returned path
                                // is written to pdf_url.
                                String pdfNewUrl = FileConvertUtils.ofd2pdf(fileContent);
                                dynamicObject.set("pdf_url", pdfNewUrl);
                                needUpdate = true;
                            }

                            // Same as an empty check: with no snapshot, one new image path is
                            // written to both snapshot_url and image_url.
                            if (!StringUtils.isNotEmpty(snapshotUrl)) {
                                String imageNewUrl = FileConvertUtils.ofd2image(fileContent);
                                dynamicObject.set("snapshot_url", imageNewUrl);
                                dynamicObject.set("image_url", imageNewUrl);
                                needUpdate = true;
                            } else {
                                // Converts page index 0 to a JPG named from the MD5 of the
                                // snapshot path and uploads it to that path; image_url is left
                                // unchanged here.
                                String image = FileConvertUtils.ofd2image(fileContent, 0, MD5.md5Hex(snapshotUrl) + ".jpg", snapshotUrl);
                                if (StringUtils.isEmpty(image)) {
                                    this.getView().showTipNotification
                                            (ResManager.loadKDString("生成快照失败", "InvoiceFileListPlugin_2", "imc-rim-formplugin"), 4000);
                                    return;
                                }
                            }
                        }
                    } else if (!StringUtils.isEmpty(pdfUrl)) {
                        try (InputStream fileInputStream = UrlServiceUtils.getAttachmentDecodedStream(FileServiceFactory.getAttachmentFileService().getInputStream(pdfUrl))) {
                            byte[] fileContent = FileUtils.getByte(fileInputStream);
                            if (!StringUtils.isNotEmpty(snapshotUrl)) {
                                String image = FileConvertUtils.pdf2image(fileContent, "jpg");
                                dynamicObject.set("snapshot_url", image);
                                dynamicObject.set("image_url", image);
                                needUpdate = true;
                            } else {
                                // Unlike the OFD branch, the image name here comes from the MD5 of
                                // the PDF path, while the upload target is still the snapshot
                                // path.
                                String image = FileConvertUtils.pdf2imageAndUpload
                                        (fileContent, MD5.md5Hex(pdfUrl) + ".jpg", snapshotUrl);
                                if (StringUtils.isEmpty(image)) {
                                    this.getView().showTipNotification
                                            (ResManager.loadKDString("生成快照失败", "InvoiceFileListPlugin_2", "imc-rim-formplugin"), 4000);
                                    return;
                                }
                            }
                        }
                    }
                    if (needUpdate) {
                        SaveServiceHelper.save(new DynamicObject[]{dynamicObject});
                    }
                } catch (Exception ex) {
                    // Any failure while reading, converting or saving, including in the PDF step,
                    // is reported with the snapshot failure message and stops the remaining
                    // records.
                    throw new KDBizException(ex, new ErrorCode(ResManager.loadKDString("生成快照失败", "InvoiceFileListPlugin_2", "imc-rim-formplugin"), ResManager.loadKDString("生成快照失败", "InvoiceFileListPlugin_2", "imc-rim-formplugin")));
                }
                // Shown inside the loop, so the tip appears once for each record that finishes.
                this.getView().showTipNotification
                        (ResManager.loadKDString("操作成功", "InvoiceFileListPlugin_4", "imc-rim-formplugin"), 4000);
            }
        }

    }
}
