package valrevia.com.nzcardmanager.inter;

import com.valrevia.idcopytorcc.inter.DataSender;

/**
 * The card channel of DownLoadOrDeleteCardAppTask: the same one-method shape as DataSender, so every
 * BleSender is a DataSender too. Called on a worker thread; it may block until the card answers.
 */
public interface BleSender extends DataSender {
}
