/*
 * Holds the dialog texts as a map from key to text and serves them through a static lookup. The
 * constructor registers each entry with its key equal to its text, so a registered lookup returns
 * the same string it was given. getText also hands back the key itself when no registry exists or
 * the key is missing, so callers get displayable text either way. Lookups only reach the map once
 * some caller has stored a registry in the static instance.
 */
package app.dialog;

import android.util.Log;

import java.util.HashMap;

public final class TextRegistry {
    /**
     * getText reads this on every call, and the constructor does not assign it, so whoever creates
     * the registry must store it here.
     */
    public static TextRegistry instance;
    /**
     * A raw HashMap from key string to text string; getText casts each value back to String.
     */
    public final HashMap texts = new HashMap();

    public TextRegistry() {
        putText("コイン", "コイン");
        putText("アイテム購入確認", "アイテム購入確認");
        // A format pattern whose caller must supply six arguments in order, of types string, int,
        // int, string, int and string, to match %1$s through %6$s.
        putText("「%1$s」%2$d個を%3$d %4$sで購入します。\n現在の残高：%5$d %6$s", "「%1$s」%2$d個を%3$d %4$sで購入します。\n現在の残高：%5$d %6$s");
        putText("購入", "購入");
        putText("キャンセル", "キャンセル");
        putText("が足りないため購入する事ができません", "が足りないため購入する事ができません");
        putText("購入ページへ", "購入ページへ");
        putText("閉じる", "閉じる");
        putText("購入制限", "購入制限");
        putText("購入制限のため購入する事ができません", "購入制限のため購入する事ができません");
        putText("販売停止", "販売停止");
        putText("現在このゲームではアイテム販売を停止しております", "現在このゲームではアイテム販売を停止しております");
        putText("ログアウト", "ログアウト");
        putText("ログアウトします。よろしいですか？", "ログアウトします。よろしいですか？");
        putText("OK", "OK");
        putText("この機能を利用するにはモバゲーアプリが必要です。モバゲーアプリをダウンロードしますか？", "この機能を利用するにはモバゲーアプリが必要です。モバゲーアプリをダウンロードしますか？");
        putText("モバゲーアプリを起動します。よろしいですか？", "モバゲーアプリを起動します。よろしいですか？");
        putText("モバゲーアプリでプロフィールページを開きます。", "モバゲーアプリでプロフィールページを開きます。");
        putText("この機能はSandbox上では確認できません。", "この機能はSandbox上では確認できません。");
        putText("モバゲーアプリをダウンロードしますか？", "モバゲーアプリをダウンロードしますか？");
        putText("モバゲーアプリを開きます。", "モバゲーアプリを開きます。");
        putText("プロフィールページを開くにはモバゲーアプリが必要です。モバゲーアプリをダウンロードしますか？", "プロフィールページを開くにはモバゲーアプリが必要です。モバゲーアプリをダウンロードしますか？");
        // This key was already registered a few entries above. HashMap.put overwrites it, and
        // because the text is identical, the map still holds a single entry for it.
        putText("モバゲーアプリでプロフィールページを開きます。", "モバゲーアプリでプロフィールページを開きます。");
        putText("この端末ではIn App Billing決済を利用できません。Googleアカウントが端末に設定されている事をご確認ください。", "この端末ではIn App Billing決済を利用できません。Googleアカウントが端末に設定されている事をご確認ください。");
        putText("購入できませんでした。\n\nしばらくしてから\n再度購入ボタンを押して下さい。", "購入できませんでした。\n\nしばらくしてから\n再度購入ボタンを押して下さい。");
        putText("読み込み中\nしばらくお待ちください", "読み込み中\nしばらくお待ちください");
        putText("サーバー接続エラー", "サーバー接続エラー");
        putText("インターネット接続を確認してください。インターネット接続が有効な場合、時間をおいてからお試しください。", "インターネット接続を確認してください。インターネット接続が有効な場合、時間をおいてからお試しください。");
        putText("送信確認", "送信確認");
        putText("処理が完了していない注文データがあります。いますぐデータを送信し、注文処理を完了させますか？", "処理が完了していない注文データがあります。いますぐデータを送信し、注文処理を完了させますか？");
        putText("送信", "送信");
        putText("購入データを\n送信中です...", "購入データを\n送信中です...");
        putText("購入データを送信中です...", "購入データを送信中です...");
        putText("購入データが送信\nできませんでした。\n\n再送するため、\nネットワーク接続を確認して\n再度購入ボタンを押して下さい。", "購入データが送信\nできませんでした。\n\n再送するため、\nネットワーク接続を確認して\n再度購入ボタンを押して下さい。");
        putText("ネットワークエラー", "ネットワークエラー");
        putText("購入データが送信\nできませんでした。\n\nネットワーク接続を確認して\n再試行してください。", "購入データが送信\nできませんでした。\n\nネットワーク接続を確認して\n再試行してください。");
        putText("再試行", "再試行");
        putText("購入情報が正しくないか、\n既に購入済みです。\n(", "購入情報が正しくないか、\n既に購入済みです。\n(");
        // This is the closing half of the entry above, which ends with an opening parenthesis.
        putText(")", ")");
        putText("購入エラー", "購入エラー");
        putText("Error.", "Error.");
        putText("loading...", "loading...");
        putText("インターネット接続を確認してください。有効な場合、時間をおいてからお試し下さい。", "インターネット接続を確認してください。有効な場合、時間をおいてからお試し下さい。");
        putText("購入準備中です", "購入準備中です");
        putText("システムエラー", "システムエラー");
        putText("商品情報が見つかりません。管理者にお問い合わせください。", "商品情報が見つかりません。管理者にお問い合わせください。");
        putText("iTunes Storeに接続できません。ネットワーク接続を確認してください。", "iTunes Storeに接続できません。ネットワーク接続を確認してください。");
        putText("%sウォンを決済しますか?", "%sウォンを決済しますか?");
        putText("コイン購入", "コイン購入");
        putText("いいえ", "いいえ");
    }

    public static String getText(String key) {
        // Logs a warning with a stack trace and falls back to the key text while instance
        // is null.
        if (instance == null) {
            Log.w("Text", "Text instance is not created yet.", new IllegalStateException());
            return key;
        }
        // A key with no entry and a key mapped to null both fall through to the warning below.
        String text = (String) instance.texts.get(key);
        if (text == null) {
            Log.w("Text", "key:\"" + key + "\" is not registered.");
            return key;
        }
        return text;
    }

    public final void putText(String key, String text) {
        // Replaces any text already stored under the same key, so a later registration wins.
        this.texts.put(key, text);
    }
}
