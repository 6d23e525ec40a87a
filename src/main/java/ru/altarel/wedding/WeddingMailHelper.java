/*
 * Builds HTML table reports from budget, guest and to-do group lists and offers each one to an
 * email app as an attachment. Each public report method walks its groups and their items into a
 * StringBuilder, taking captions and labels from the context's string resources. It then passes
 * the finished markup to send, which writes it through generateFile and starts an ACTION_SEND
 * chooser. The Context given at construction is the only shared state. Every report method returns
 * send's result.
 */
package ru.altarel.wedding;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.text.Html;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.List;
import java.util.Locale;

public class WeddingMailHelper {
	
	/**
	 * Used for every string lookup and for starting the chooser, so it must be non-null before any
	 * report method runs.
	 */
	Context mContext;
	
	public WeddingMailHelper(Context c) {
		mContext = c;
	}
	
	/**
	 * Returns false when the file cannot be written or no activity can handle the chooser. The
	 * report name serves as both the subject suffix and the file name, so each report type
	 * overwrites its previous file.
	 */
	private boolean send(String name, String content) {
		// The file is written before the intent is built, so a storage failure returns false
		// without showing any chooser.
		File file = generateFile(name, ".html", content);
		if (file == null) return false;
		// A file Uri pointing at the external storage path, which the receiving app reads
		// directly.
		Uri attach = Uri.fromFile(file);

		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		// For example, an app name "X" and a report name "Budget" give the subject "X (Budget)".
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, mContext.getString(R.string.app_name) + " (" + name + ")");
		// The body is resource HTML converted to styled text, not the report itself; the table
		// travels only as the attachment.
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,	Html.fromHtml(mContext.getString(R.string.report_text)));
		emailIntent.putExtra(android.content.Intent.EXTRA_STREAM, attach);
		emailIntent.setType("text/html");
	
		boolean start_success = true;
		try {
			// The chooser makes the user pick an app each time; when no app accepts the intent,
			// startActivity throws and the method returns false.
			mContext.startActivity(Intent.createChooser(emailIntent, mContext.getString(R.string.report_choose_app)));
		} catch (ActivityNotFoundException e) {
			start_success = false;
		}
		
		return start_success;
	}

	/**
	 * Emits a caption and a four-column header, then for each group a bold name row, numbered item
	 * rows and a subtotal row, and ends with a bold grand total.
	 */
	public boolean sendBudgeteReport(List<BudgeteGroup> budgete) {
		// The locale comes from the language and country resources, so currency formatting follows
		// the app's localization rather than the device default.
		Locale locale = new Locale(mContext.getString(R.string.language), mContext.getString(R.string.country));
		// Both totals start at zero, so an empty list still yields a grand total row with
		// formatted zero amounts.
		BigDecimal allApproxCost = BigDecimal.ZERO;
		BigDecimal allRealCost = BigDecimal.ZERO;
		
		StringBuilder content = new StringBuilder();
		
		content.append("<html>");
		content.append("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\">");
		content.append("<body>");
		content.append("<table border=\"1\" cellspacing=\"0\" cellpadding=\"5\" align=\"center\">");
		content.append("<caption>" + mContext.getString(R.string.report_budgete) + "</caption>");
		content.append("<tr>");
		content.append("<th align=\"center\">" + "#" + "</th>");
		content.append("<th align=\"center\">" + mContext.getString(R.string.report_name_budgete) + "</th>");
		content.append("<th align=\"center\">" + mContext.getString(R.string.report_real_cost_budgete) + "</th>");
		content.append("<th align=\"center\">" + mContext.getString(R.string.report_approx_cost_budgete) + "</th>");
		content.append("</tr>");
		
		for (int i=0; i<budgete.size(); i++) {
			BudgeteGroup g = budgete.get(i); 
			// The grand totals add up the group-level costs, not the item costs; for example,
			// groups of 100 and 250 give 350.
			allApproxCost = allApproxCost.add(g.getApproxCost());
			allRealCost = allRealCost.add(g.getRealCost());

			String gName = g.getName();
			String gRealCost = WeddingFormatHelper.formatCurrency(locale, g.getRealCost());
			String gApproxCost = WeddingFormatHelper.formatCurrency(locale, g.getApproxCost());
			
			content.append("<tr>");
			// The group name row spans all four columns.
			content.append("<td align=\"center\" colspan=\"4\"><b>" + gName + "</b>" + "</td>");
			content.append("</tr>");
			
			for (int j=0; j<g.getItems().size(); j++) {
				BudgeteItem item = g.getItems().get(j);
				
				String iName = item.getName();
				String iRealCost = WeddingFormatHelper.formatCurrency(locale, item.getRealCost());
				String iApproxCost = WeddingFormatHelper.formatCurrency(locale, item.getApproxCost());
				
				content.append("<tr>");
				// Numbering restarts at 1 in every group, because j is the index within the group.
				content.append("<td align=\"center\">" + (j+1) + "</td>");
				content.append("<td align=\"center\">" + iName + "</td>");
				content.append("<td align=\"center\">" + iRealCost + "</td>");
				content.append("<td align=\"center\">" + iApproxCost + "</td>");
				content.append("</tr>");
			}
			

			// The subtotal figures are the group's own costs, formatted before the item loop. The
			// label is the same resource as the grand total, shown without bold.
			String fName = mContext.getString(R.string.report_total_budgete);

			
			content.append("<tr>");
			// The label spans the number and name columns, so the two amounts line up under their
			// cost headers.
			content.append("<td align=\"center\" colspan=\"2\">" + fName + "</td>");
			content.append("<td align=\"center\">" + gRealCost + "</td>");
			content.append("<td align=\"center\">" + gApproxCost + "</td>");
			content.append("</tr>");
		}
		
		String fName = mContext.getString(R.string.report_total_budgete);
		String fRealCost = WeddingFormatHelper.formatCurrency(locale, allRealCost);
		String fApproxCost = WeddingFormatHelper.formatCurrency(locale, allApproxCost);
		
		content.append("<tr>");
		// Bold distinguishes the grand total from the per-group subtotal rows, which share the
		// same label.
		content.append("<td align=\"center\" colspan=\"2\"><b>" + fName + "</b>" + "</td>");
		content.append("<td align=\"center\"><b>" + fRealCost + "</b>" + "</td>");
		content.append("<td align=\"center\"><b>" + fApproxCost + "</b>" + "</td>");
		content.append("</tr>");
		
		content.append("</table>");
		content.append("</body>");
		content.append("</html>");
		
		// The caption resource doubles as the report name, so it sets both the subject suffix and
		// the attachment file name.
		return send(mContext.getString(R.string.report_budgete), content.toString());
	}
	
	/**
	 * Builds a six-column guest table with one bold, left-aligned name row per group and numbered
	 * guest rows beneath it.
	 */
	public boolean sendGuestReport(List<GuestGroup> guests) {
		int allGuests = 0;

		StringBuilder content = new StringBuilder();
		
		content.append("<html>");
		content.append("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\">");
		content.append("<body>");
		content.append("<table border=\"1\" cellspacing=\"0\" cellpadding=\"5\" align=\"center\">");
		content.append("<caption>" + mContext.getString(R.string.report_guest) + "</caption>");
		content.append("<tr>");
		content.append("<th align=\"center\">" + "#" + "</th>");
		content.append("<th align=\"center\">" + mContext.getString(R.string.report_name_guest) + "</th>");
		content.append("<th align=\"center\">" + mContext.getString(R.string.report_pos_guest) + "</th>");
		content.append("<th align=\"center\">" + mContext.getString(R.string.report_send_inv_guest) + "</th>");
		content.append("<th align=\"center\">" + mContext.getString(R.string.report_aprove_inv_guest) + "</th>");
		content.append("<th align=\"center\">" + mContext.getString(R.string.report_child_guest) + "</th>");
		content.append("</tr>");
		
		for (int i=0; i<guests.size(); i++) {
			GuestGroup g = guests.get(i);
			// The total comes from each group's getAllGuestCount, not from the number of rows
			// printed.
			allGuests += g.getAllGuestCount();
			String gName = g.getName();
			// Group names must be non-null, since equals is called on them. An empty name is
			// replaced by the undefined-group label.
			if (gName.equals("")) {
				gName = mContext.getString(R.string.guest_group_undefined);
			}
			content.append("<tr>");
			content.append("<td align=\"left\" colspan=\"6\"><b>" + gName + "</b></td>");
			content.append("</tr>");
			
			for (int j=0; j<g.getGuests().size(); j++) {
				GuestPerson person = g.getGuests().get(j);
				
				String iName = person.getName();
				String iPos = person.getPosition();
				// Both a null and an empty position are shown with the same placeholder label.
				if (iPos == null || iPos.equals("")) {
					iPos = mContext.getString(R.string.guest_person_pos_undefined);
				}
				// Each flag becomes "+" when set and "-" otherwise.
				String iInvSend = person.isInvSend() ? "+" : "-";
				String iInvAprove = person.isInvAprove() ? "+" : "-";
				String iChild = person.isChild() ? "+" : "-";
				
				content.append("<tr>");
				content.append("<td align=\"center\">" + (j+1) + "</td>");
				content.append("<td align=\"center\">" + iName + "</td>");
				content.append("<td align=\"center\">" + iPos + "</td>");
				content.append("<td align=\"center\">" + iInvSend + "</td>");
				content.append("<td align=\"center\">" + iInvAprove + "</td>");
				content.append("<td align=\"center\">" + iChild + "</td>");
				content.append("</tr>");
			}
		}

		String fName = mContext.getString(R.string.report_total_guest);
		
		content.append("<tr>");
		// Renders as the label, a colon and the count, for example "<label>: 12".
		content.append("<td align=\"center\" colspan=\"6\"><b>" + fName + ": " + allGuests + "</b></td>");
		content.append("</tr>");

		content.append("</table>");
		content.append("</body>");
		content.append("</html>");
		
		return send(mContext.getString(R.string.report_guest), content.toString());
	}
	
	/**
	 * Builds a six-column to-do table. The locale is used here to format the begin and end
	 * date-times.
	 */
	public boolean sendDoingReport(List<DoingGroup> doings) {
		Locale locale = new Locale(mContext.getString(R.string.language), mContext.getString(R.string.country));
		int allDoings = 0;

		StringBuilder content = new StringBuilder();
		
		content.append("<html>");
		content.append("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\">");
		content.append("<body>");
		content.append("<table border=\"1\" cellspacing=\"0\" cellpadding=\"5\" align=\"center\">");
		content.append("<caption>" + mContext.getString(R.string.report_doing) + "</caption>");
		content.append("<tr>");
		content.append("<th align=\"center\">" + "#" + "</th>");
		content.append("<th align=\"center\">" + mContext.getString(R.string.report_name_doing) + "</th>");
		content.append("<th align=\"center\">" + mContext.getString(R.string.report_from_time_doing) + "</th>");
		content.append("<th align=\"center\">" + mContext.getString(R.string.report_to_time_doing) + "</th>");
		content.append("<th align=\"center\">" + mContext.getString(R.string.report_helper_doing) + "</th>");
		content.append("<th align=\"center\">" + mContext.getString(R.string.report_desc_doing) + "</th>");
		content.append("</tr>");
		
		for (int i=0; i<doings.size(); i++) {
			DoingGroup g = doings.get(i); 
			// The total comes from each group's getDoingsCount, not from the rows printed.
			allDoings += g.getDoingsCount();
			String gName = g.getName();
			// Group names must be non-null here too; an empty name becomes the undefined-group
			// label.
			if (gName.equals("")) {
				gName = mContext.getString(R.string.doing_group_undefined);
			}
			content.append("<tr>");
			content.append("<td align=\"center\" colspan=\"6\"><b>" + gName + "</b>" + "</td>");
			content.append("</tr>");
			
			for (int j=0; j<g.getDoings().size(); j++) {
				DoingItem doing = g.getDoings().get(j);
				
				String iName = doing.getName();
				String iBeginDate = WeddingFormatHelper.formatDateTime(locale, doing.getBeginDate());
				String iEndDate = WeddingFormatHelper.formatDateTime(locale,doing.getEndDate());
				String iHelper;
				// A to-do item with no helper gets a blank cell.
				if (doing.getHelper() == null) {
					iHelper = "";
				} else {
					iHelper = doing.getHelper().getName();
				}
				String iDesc = doing.getDesc();
				
				// Done items are drawn in green. Pending items are red, bold and italic so that
				// they stand out. Each cell carries its own font tags because the styling cannot
				// be applied across the whole row.
				if (doing.isDone()) {
					content.append("<tr>");
					content.append("<td align=\"center\"><font color=\"green\">" + (j+1) + "</font></td>");
					content.append("<td align=\"center\"><font color=\"green\">" + iName + "</font></td>");
					content.append("<td align=\"center\"><font color=\"green\">" + iBeginDate + "</font></td>");
					content.append("<td align=\"center\"><font color=\"green\">" + iEndDate + "</font></td>");
					content.append("<td align=\"center\"><font color=\"green\">" + iHelper + "</font></td>");
					content.append("<td align=\"center\"><font color=\"green\">" + iDesc + "</font></td>");
					content.append("</tr>");
				} else {
					content.append("<tr>");
					content.append("<td align=\"center\"><b><i><font color=\"red\">" + (j+1) + "</font></i></b></td>");
					content.append("<td align=\"center\"><b><i><font color=\"red\">" + iName + "</font></i></b></td>");
					content.append("<td align=\"center\"><b><i><font color=\"red\">" + iBeginDate + "</font></i></b></td>");
					content.append("<td align=\"center\"><b><i><font color=\"red\">" + iEndDate + "</font></i></b></td>");
					content.append("<td align=\"center\"><b><i><font color=\"red\">" + iHelper + "</font></i></b></td>");
					content.append("<td align=\"center\"><b><i><font color=\"red\">" + iDesc + "</font></i></b></td>");
					content.append("</tr>");
				}
			}
		}
		
		String fName = mContext.getString(R.string.report_total_doing);
		
		content.append("<tr>");
		// Same label-colon-count form as the guest total.
		content.append("<td align=\"center\" colspan=\"6\"><b>" + fName + ": " + allDoings + "</b>" + "</td>");
		content.append("</tr>");
		
		content.append("</table>");
		content.append("</body>");
		content.append("</html>");
		
		// The attachment file is named after the caption resource, like the other reports.
		return send(mContext.getString(R.string.report_doing), content.toString());
	}

	/**
	 * Writes to <external storage>/altaRel/cache/<fileName><ext>, replacing any existing file.
	 * Returns null when external storage is not writable or the file cannot be written.
	 */
	public File generateFile(String fileName, String ext, String content) {
		File file = null;
		// When external storage cannot be written, no directory is created and null is returned.
		File root = Environment.getExternalStorageDirectory();
		if (root.canWrite()) {
			File dir = new File(root.getAbsolutePath() + "/altaRel/cache");
			// The result of mkdirs is not checked; if the directory is missing, the stream open
			// below fails and null is returned.
			dir.mkdirs();
			file = new File(dir, fileName + ext);
			FileOutputStream out = null;
			try {
				// Opening the stream truncates any existing file of the same name.
				out = new FileOutputStream(file);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return null;
			}
			try {
				// The whole document is written in a single call, encoded with the platform
				// default charset.
				out.write(content.getBytes());
			} catch (IOException e) {
				e.printStackTrace();
				// A failed write clears the result but still falls through so that the stream is
				// closed.
				file = null;
			}
			try {
				// A close failure is only logged, and the file is still returned.
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return file;
	}
}
