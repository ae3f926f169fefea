/*
 * Drives InvoiceFileListPlugin against the in-memory MemoryStore and a temporary attachment
 * directory. seed writes a sample OFD, a sample digital PDF and a corrupt PDF into that directory.
 * It saves five rim_invoice_file rows that combine those paths in different ways. It then attaches
 * the plugin to a FormView that holds one BillList. The tests call the hyperlink handler for
 * previews and the createimage toolbar item for PDF and snapshot generation, then read the saved
 * rows and files back to check what the plugin wrote.
 */
package kd.imc.rim.formplugin.collector;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.EventObject;

import javax.imageio.ImageIO;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormView;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.list.BillList;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.MemoryStore;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.imc.aws.ofd.util.InvoiceSamples;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class InvoiceFileListPluginTest {

    /**
     * JUnit makes a fresh directory for each test, so files written by one test never reach
     * another.
     */
    @TempDir
    Path attachments;

    private FormView view;
    private BillList billList;
    private InvoiceFileListPlugin plugin;

    @BeforeEach
    void seed() throws Exception {
        // Stored URLs are relative, such as inv/a.ofd, and the file() helper resolves them against
        // this same directory.
        System.setProperty("attachment.dir", attachments.toString());
        // Clearing the shared store matters because rows saved by an earlier test would otherwise
        // remain and change stored() lookups.
        MemoryStore.clear();
        Files.createDirectories(attachments.resolve("inv"));
        Files.write(attachments.resolve("inv/a.ofd"), InvoiceSamples.ofd(InvoiceSamples.VAT_LABELS, InvoiceSamples.VAT));
        try (PDDocument pdf = InvoiceSamples.pdf(InvoiceSamples.DIGITAL)) {
            pdf.save(attachments.resolve("inv/b.pdf").toFile());
        }
        // Three bytes that do not form a PDF. Row 5 points at this file so that snapshot
        // generation fails.
        Files.write(attachments.resolve("inv/broken.pdf"), new byte[]{1, 2, 3});
        // Row 1 has only an OFD. Row 2 names all three paths, though inv/a.pdf and inv/a.jpg are
        // not written here. Row 3 has only a PDF. Row 4 names an OFD that is never written. Row 5
        // uses the broken PDF.
        row(1, "inv/a.ofd", null, null);
        row(2, "inv/a.ofd", "inv/a.pdf", "inv/a.jpg");
        row(3, null, "inv/b.pdf", null);
        row(4, "inv/missing.ofd", null, null);
        row(5, null, "inv/broken.pdf", "inv/broken.jpg");
        view = new FormView();
        billList = new BillList("billlistap");
        view.addControl(billList);
        plugin = new InvoiceFileListPlugin();
        plugin.setView(view);
        plugin.registerListener(new EventObject(view));
    }

    private static void row(long id, String ofdUrl, String pdfUrl, String snapshotUrl) {
        DynamicObject row = new DynamicObject("rim_invoice_file");
        row.set("id", id);
        row.set("ofd_url", ofdUrl);
        row.set("pdf_url", pdfUrl);
        row.set("snapshot_url", snapshotUrl);
        // image_url starts equal to snapshot_url, and ofdGivesNewPdfAndSnapshot checks that the
        // two still match after generation.
        row.set("image_url", snapshotUrl);
        SaveServiceHelper.save(new DynamicObject[]{row});
    }

    private static DynamicObject stored(long id) {
        // Takes the first match, so get(0) throws when no row has that id.
        return MemoryStore.find("rim_invoice_file", new QFilter[]{new QFilter("id", "=", id)}).get(0);
    }

    private void createImage(long... ids) {
        // Clearing first keeps several calls within one test from adding up; with no ids the
        // selection stays empty.
        billList.getSelectedRows().clear();
        for (long id : ids) {
            billList.getSelectedRows().add(new ListSelectedRow(id));
        }
        plugin.itemClick(new ItemClickEvent(billList, "createimage"));
    }

    private File file(String url) {
        return attachments.resolve(url).toFile();
    }

    @Test
    void urlColumnOpensTheStoredFileAsPreview() {
        // Row 2 has pdf_url inv/a.pdf, and the expected preview URL carries that path URL-encoded,
        // with the slash as %2F.
        billList.setCurrentSelectedRowInfo(new ListSelectedRow(2L));
        HyperLinkClickArgs args = new HyperLinkClickArgs("pdf_url");
        plugin.billListHyperLinkClick(args);
        // A cancelled click shows the plugin handled the URL column itself instead of the list's
        // default action.
        assertEquals(true, args.isCancel());
        assertEquals("[openUrl] /attachment/preview.do?path=inv%2Fa.pdf", view.getShown().get(0));

        // A column that holds no file URL leaves the click uncancelled.
        args = new HyperLinkClickArgs("invoice_no");
        plugin.billListHyperLinkClick(args);
        assertEquals(false, args.isCancel());
    }

    @Test
    void ofdGivesNewPdfAndSnapshot() throws Exception {
        createImage(1);
        DynamicObject row = stored(1);
        // ISO-8859-1 maps each byte to exactly one char, so the first four chars are the file's
        // first four bytes, the PDF signature.
        assertEquals("%PDF", new String(Files.readAllBytes(file(row.getString("pdf_url")).toPath()), "ISO-8859-1").substring(0, 4));
        assertNotNull(ImageIO.read(file(row.getString("snapshot_url"))));
        assertEquals(row.getString("snapshot_url"), row.getString("image_url"));
        assertEquals("[tip] 操作成功", view.getShown().get(0));
    }

    @Test
    void existingUrlsAreRewrittenInPlace() throws Exception {
        // Row 2 already names inv/a.pdf and inv/a.jpg, so those paths must stay unchanged and the
        // files must now exist at them.
        createImage(2);
        assertEquals("inv/a.pdf", stored(2).getString("pdf_url"));
        assertEquals("inv/a.jpg", stored(2).getString("snapshot_url"));
        assertNotNull(ImageIO.read(file("inv/a.jpg")));
        try (PDDocument pdf = PDDocument.load(file("inv/a.pdf"))) {
            assertEquals(1, pdf.getNumberOfPages());
        }
    }

    @Test
    void pdfOnlyRowGetsItsSnapshotFromThePdf() throws Exception {
        createImage(3);
        DynamicObject row = stored(3);
        assertEquals("inv/b.pdf", row.getString("pdf_url"));
        // Row 3 starts with no snapshot URL, and the plugin must fill one in.
        assertNotEquals(null, row.getString("snapshot_url"));
        assertNotNull(ImageIO.read(file(row.getString("image_url"))));
    }

    @Test
    void nothingSelectedOrAFileThatCannotBeRead() {
        // With an empty selection the plugin shows a tip.
        createImage();
        assertEquals("[tip] 没有选择文件", view.getShown().get(0));
        createImage(5);
        // Index 1, because getShown keeps every message shown in this test.
        assertEquals("[tip] 生成快照失败", view.getShown().get(1));
        // Row 4's missing OFD surfaces as a thrown KDBizException, whereas row 5's broken PDF only
        // shows a tip with the same text.
        KDBizException e = assertThrows(KDBizException.class, () -> createImage(4));
        assertEquals("生成快照失败", e.getMessage());
    }
}
