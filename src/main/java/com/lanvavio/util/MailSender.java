package com.lanvavio.util;

import java.util.Properties;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Sends one mail over SMTP to the host and port the settings name (smtp_host, smtp_port), from
 * mail_from.
 */
public class MailSender {

	private String emailType = "text/plain";
	private String to;
	private String cc;
	private String subject;
	private String content;

	public void setEmailType(String emailType) {
		this.emailType = emailType;
	}

	public void setTo(String to) {
		this.to = to;
	}

	public void setCc(String cc) {
		this.cc = cc;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public void setContent(String content) {
		this.content = content;
	}

	/** Throws when an address is malformed or the server refuses the mail. */
	public void send() throws Exception {
		Properties props = new Properties();
		props.put("mail.smtp.host", Configuration.getString("smtp_host"));
		props.put("mail.smtp.port", Configuration.getString("smtp_port"));
		MimeMessage mail = new MimeMessage(Session.getInstance(props));
		mail.setFrom(new InternetAddress(Configuration.getString("mail_from")));
		mail.setRecipients(Message.RecipientType.TO, InternetAddress.parse(to));
		if (cc != null) {
			mail.setRecipients(Message.RecipientType.CC, InternetAddress.parse(cc));
		}
		mail.setSubject(subject, "UTF-8");
		mail.setContent(content, emailType + "; charset=UTF-8");
		Transport.send(mail);
	}
}
