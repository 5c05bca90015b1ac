/*
 * Checks the fields of an AuthRequestData and collects the name of each field that is missing or
 * rejected into a JsonMessage. buildMessage is the entry point. It tests challengeCompletionInd
 * first. When that indicator is N, it uses acsUiType to choose a set of extra field checks. Each
 * path that gets past those first tests builds its result with buildBaseMessage, which checks the
 * fields every message shares. Two static integers, cursor and stateIndex, are rewritten mod 128
 * throughout both methods and are shared by every call, so their values carry over from one call
 * to the next.
 */
package com.solretix.challenge;

/**
 * Every member is static, so callers use the class without an instance, and being abstract keeps
 * it from being instantiated directly.
 */
public abstract class ThreeDSMessageBuilder {

    // Rolling state values updated along every path.
    private static int cursor = 0;
    private static int stateIndex = 1;

    // Checks the fields shared by every message and records each one that is missing.
    private static JsonMessage buildBaseMessage(AuthRequestData authData) {
        // A fresh message for this call; buildMessage calls this method from each of its main
        // paths, and nothing from a message built earlier is merged into it.
        JsonMessage message = new JsonMessage();
        // The checks run in a fixed order: server transaction ID, counter, ACS transaction ID,
        // completion indicator, version, SDK transaction ID. Keys are added in that order, and a
        // request missing several fields gets a key for each, not just the first.
        if (!ValueUtils.isNotEmpty(authData.threeDsServerTransId)) {
            int scratch = cursor;
            int mask = scratch & 27;
            int merged = scratch | 27;
            // (x & 27) + (x | 27) always equals x + 27, so with cursor at 0 stateIndex becomes 27.
            int sum = (mask & merged) + (merged | mask);
            stateIndex = sum % 128;
            if (sum % 2 == 0) {
                message.valid = true;
            } else {
                message.valid = false;
            }
            message.addKey("ThreeDSServerTransID");
            int scratch2 = cursor;
            // (x & 90) + (x | 90) - 1 is x + 89; cursor 0 gives stateIndex 89.
            int next = (scratch2 & 90) + (scratch2 | 90) - 1;
            stateIndex = next % 128;
        }
        if (!ValueUtils.isNotEmpty(authData.acsCounterAtoS)) {
            int scratch = cursor;
            int mask = scratch & 3;
            int merged = scratch ^ 3 | mask;
            // merged is (x ^ 3) | (x & 3), which is x | 3. The carry-split sum then adds mask and
            // merged, giving x + 3. Example: cursor 5 gives (5 & 3) + (5 | 3) = 1 + 7 = 8.
            int sum = (mask ^ merged) + ((merged & mask) << 1);
            stateIndex = sum % 128;
            message.valid = false;
            message.addKey("AcsCounterAtoS");
            int next = cursor + 71;
            stateIndex = next % 128;
        }
        if (!ValueUtils.isNotEmpty(authData.acsTransId)) {
            int scratch = stateIndex;
            // (x ^ 41) + ((x & 41) << 1) adds without carries and then re-adds the carries, so the
            // result is x + 41; a stateIndex of 1 gives cursor 42.
            int sum = (scratch ^ 41) + ((scratch & 41) << 1);
            cursor = sum % 128;
            message.valid = false;
            message.addKey("AcsTransID");
            int scratch2 = cursor;
            int mask = scratch2 & 29;
            int merged = -(-(scratch2 ^ 29 | mask));
            int next = ((mask | merged) << 1) - (merged ^ mask);
            stateIndex = next % 128;
        }
        if (!ValueUtils.isNotEmpty(authData.challengeCompletionInd)) {
            int sum = stateIndex + 33;
            cursor = sum % 128;
            message.valid = false;
            message.addKey("ChallengeCompletionInd");
            int scratch = stateIndex;
            int mask = scratch & 69;
            int merged = -(-(scratch | 69));
            int next = (mask ^ merged) + ((merged & mask) << 1);
            cursor = next % 128;
        } else if (authData.challengeCompletionInd.equals("Y")) {
            int shifted = cursor + 122;
            // ~s + (s << 1) equals s - 1, so stateIndex gets cursor + 121 mod 128.
            int sum = ~shifted + (shifted << 1);
            stateIndex = sum % 128;
            // TransStatus is recorded when transStatus fails ValueUtils.hasLength with a length
            // argument of 1.
            if (!ValueUtils.hasLength(authData.transStatus, 1)) {
                int scratch = stateIndex;
                int mask = scratch & 113;
                int next = mask + (scratch ^ 113 | mask);
                cursor = next % 128;
                if (next % 2 != 0) {
                    message.valid = true;
                } else {
                    message.valid = false;
                }
                message.addKey("TransStatus");
                int scratch2 = stateIndex;
                int mask2 = scratch2 & 109;
                int last = ((scratch2 | 109) & ~mask2) + (mask2 << 1);
                cursor = last % 128;
            }
        }
        if (!ValueUtils.isNotEmpty(authData.messageVersion)) {
            int scratch = cursor;
            // doubled is 2·(x | 105) and negated is -(x ^ 105). The sum on the next line adds
            // them, giving (x | 105) + (x & 105) = x + 105. Example: cursor 0 gives 210 - 105 =
            // 105.
            int doubled = (scratch ^ 105 | scratch & 105) << 1;
            int negated = -(~scratch & 105 | scratch & ~105);
            int sum = ((doubled | negated) << 1) - (negated ^ doubled);
            stateIndex = sum % 128;
            if (sum % 2 == 0) {
                message.valid = true;
            } else {
                message.valid = false;
            }
            message.addKey("MessageVersion");
        }
        if (!ValueUtils.isNotEmpty(authData.sdkTransId)) {
            int scratch = cursor;
            int sum = (scratch ^ 111) + ((scratch & 111) << 1);
            stateIndex = sum % 128;
            message.valid = false;
            message.addKey("SdkTransID");
            int scratch2 = stateIndex;
            int next = (scratch2 & 6) + (scratch2 | 6) - 1;
            cursor = next % 128;
        }
        // This runs on every return from the method, whichever fields were missing.
        int scratch = cursor;
        int sum = (scratch ^ 17) + ((scratch & 17) << 1);
        stateIndex = sum % 128;
        return message;
    }

    /**
     * Returns a message naming the fields the request lacks. It returns early when the
     * completion-indicator check leaves the message invalid. It also returns early with AcsUiType
     * added when the indicator is N and the UI type is rejected. Otherwise it returns the
     * base-field result, with UI-specific checks added when the indicator is N.
     */
    static JsonMessage buildMessage(AuthRequestData authData) {
        // Read once into a local because it is length-checked, hashed and compared several times
        // below.
        String acsUiType = authData.acsUiType;
        JsonMessage message = new JsonMessage();
        // This first message is returned only on the two early paths. The main paths replace it
        // with one from buildBaseMessage, which tests challengeCompletionInd again.
        if (!ValueUtils.isNotEmpty(authData.challengeCompletionInd)) {
            int scratch = cursor;
            int mask = scratch & 111;
            int sum = ((scratch | 111) & ~mask) - ~-(-(mask << 1)) - 1;
            stateIndex = sum % 128;
            message.valid = false;
            message.addKey("ChallengeCompletionInd");
        }
        if (message.isValid()) {
            int scratch = stateIndex;
            int mask = scratch & 9;
            int sum = mask + (scratch ^ 9 | mask);
            cursor = sum % 128;
            // equalsIgnoreCase accepts "N" or "n". Any other indicator, including "Y", skips to
            // the plain base check after this block.
            if (authData.challengeCompletionInd.equalsIgnoreCase("N")) {
                int next = cursor + 111;
                stateIndex = next % 128;
                // acsUiType must pass ValueUtils.hasLength with a length argument of 2. On failure
                // only the flag changes here; the key is added by the isValid test that follows.
                if (!ValueUtils.hasLength(acsUiType, 2)) {
                    int scratch2 = stateIndex;
                    int sum2 = (scratch2 & 103) + (scratch2 | 103);
                    cursor = sum2 % 128;
                    message.valid = false;
                }
                // This early return adds AcsUiType to the message built above and runs none of the
                // base-field checks.
                if (!message.isValid()) {
                    message.addKey("AcsUiType");
                    int sum2 = stateIndex + 41;
                    cursor = sum2 % 128;
                    return message;
                }
                int scratch2 = stateIndex;
                // (-1 << 1) - ~y equals y - 1, and y here is stateIndex + 98, so cursor gets
                // stateIndex + 97 mod 128.
                int sum2 = (-1 << 1) - ~((scratch2 & 98) + (scratch2 | 98));
                cursor = sum2 % 128;
                int branch;
                // A switch on hashCode followed by an equals check is the usual way Java matches
                // string cases. "01".hashCode() is 48·31 + 49 = 1537, and "02" to "05" give 1538
                // to 1541. Each equals guard sends any other string with one of those hashes to
                // branch -1.
                switch (acsUiType.hashCode()) {
                    case 1537:
                        if (acsUiType.equals("01")) {
                            int scratch3 = cursor;
                            int step = scratch3 + 25;
                            stateIndex = step % 128;
                            // ((x | 109) << 1) - (x ^ 109) equals x + 109, so stateIndex ends as
                            // cursor + 109 and the write just above is overwritten.
                            int step2 = ((scratch3 | 109) << 1) - (scratch3 ^ 109);
                            stateIndex = step2 % 128;
                            branch = 1;
                            break;
                        }
                        branch = -1;
                        break;
                    case 1538: {
                        if (!acsUiType.equals("02")) {
                            branch = -1;
                            break;
                        }
                        int step = cursor + 99;
                        stateIndex = step % 128;
                        if (step % 2 == 0) {
                            branch = 2;
                            break;
                        }
                        branch = 4;
                        break;
                    }
                    case 1539: {
                        if (!acsUiType.equals("03")) {
                            branch = -1;
                            break;
                        }
                        int step = stateIndex + 31;
                        cursor = step % 128;
                        branch = 2;
                        break;
                    }
                    case 1540:
                        if (acsUiType.equals("04")) {
                            int scratch3 = stateIndex;
                            int step = (scratch3 ^ 29) - ~-(-((scratch3 & 29) << 1)) - 1;
                            cursor = step % 128;
                            branch = 3;
                            break;
                        }
                        branch = -1;
                        break;
                    case 1541: {
                        if (!acsUiType.equals("05")) {
                            branch = -1;
                            break;
                        }
                        int scratch3 = stateIndex;
                        int step = ((scratch3 | 118) << 1) - (scratch3 ^ 118) - 1;
                        cursor = step % 128;
                        if (step % 2 != 0) {
                            branch = 1;
                            break;
                        }
                        branch = 0;
                        break;
                    }
                    default:
                        branch = -1;
                        break;
                }
                // branch chooses the extra fields that must be present: 0 needs acsHtml; 1 needs
                // submitAuthenticationLabel and challengeInfoText; 2 and 4 need challengeInfoText,
                // submitAuthenticationLabel and a non-empty challengeSelectInfo; 3 needs
                // challengeInfoText and oobContinueLabel; -1 adds nothing beyond the base fields.
                // For example, "03" gives branch 2 and "04" gives branch 3.
                switch (branch) {
                    case 0: {
                        // Base-field keys come first, then AcsHTML, so shared fields are listed
                        // ahead of UI-specific ones.
                        JsonMessage result = buildBaseMessage(authData);
                        if (!ValueUtils.isNotEmpty(authData.acsHtml)) {
                            int scratch3 = stateIndex;
                            int mask3 = scratch3 & 61;
                            int merged3 = scratch3 ^ 61 | mask3;
                            int step = (mask3 & merged3) + (merged3 | mask3);
                            cursor = step % 128;
                            result.valid = false;
                            result.addKey("AcsHTML");
                            int scratch4 = cursor;
                            int step2 = (scratch4 & 41) - ~-(-(scratch4 | 41)) - 1;
                            stateIndex = step2 % 128;
                        }
                        int scratch3 = cursor;
                        int step = ((scratch3 | 61) << 1) - (~scratch3 & 61 | scratch3 & ~61);
                        stateIndex = step % 128;
                        if (step % 2 == 0) {
                            int trap = 61 / 0;
                        }
                        return result;
                    }
                    case 1: {
                        JsonMessage result = buildBaseMessage(authData);
                        // Both text checks run even when the first one fails, so a request missing
                        // both fields gets both keys.
                        if (!ValueUtils.hasText(authData.submitAuthenticationLabel)) {
                            int scratch3 = cursor;
                            int step = ((scratch3 ^ 41 | scratch3 & 41) << 1) - ~-(~scratch3 & 41 | scratch3 & ~41) - 1;
                            stateIndex = step % 128;
                            if (step % 2 == 0) {
                                result.valid = true;
                            } else {
                                result.valid = false;
                            }
                            result.addKey("SubmitAuthenticationLabel");
                        }
                        if (!ValueUtils.hasText(authData.challengeInfoText)) {
                            int scratch3 = cursor;
                            int step = (scratch3 & 117) - ~(scratch3 | 117) - 1;
                            stateIndex = step % 128;
                            result.valid = false;
                            result.addKey("ChallengeInfoText");
                        }
                        int step = cursor + 121;
                        stateIndex = step % 128;
                        if (step % 2 == 0) {
                            int trap = 23 / 0;
                        }
                        return result;
                    }
                    case 2: {
                        // The order here is challengeInfoText, then the label, then the selection
                        // list; the keys appear after the base keys in that order.
                        JsonMessage result = buildBaseMessage(authData);
                        if (!ValueUtils.hasText(authData.challengeInfoText)) {
                            int scratch3 = cursor;
                            int mask3 = scratch3 & 113;
                            int merged3 = -(-(scratch3 ^ 113 | mask3));
                            int step = (mask3 ^ merged3) + ((merged3 & mask3) << 1);
                            stateIndex = step % 128;
                            result.valid = false;
                            result.addKey("ChallengeInfoText");
                            int scratch4 = cursor;
                            int step2 = (scratch4 ^ 64) + ((scratch4 & 64) << 1) - 1;
                            stateIndex = step2 % 128;
                        }
                        if (!ValueUtils.hasText(authData.submitAuthenticationLabel)) {
                            int step = cursor + 5;
                            stateIndex = step % 128;
                            result.valid = false;
                            result.addKey("SubmitAuthenticationLabel");
                            int scratch3 = cursor;
                            int mask3 = scratch3 & 25;
                            int merged3 = -(-(scratch3 ^ 25 | mask3));
                            int step2 = (mask3 & merged3) + (merged3 | mask3);
                            stateIndex = step2 % 128;
                        }
                        // challengeSelectInfo is judged by its size, so a present but empty
                        // collection is reported just as a missing field would be.
                        if (authData.challengeSelectInfo.size() <= 0) {
                            int scratch3 = stateIndex;
                            int step = (scratch3 & 91) + (scratch3 | 91);
                            cursor = step % 128;
                            result.valid = false;
                            result.addKey("ChallengeSelectInfo");
                        }
                        return result;
                    }
                    case 3: {
                        JsonMessage result = buildBaseMessage(authData);
                        if (!ValueUtils.hasText(authData.challengeInfoText)) {
                            int scratch3 = stateIndex;
                            int step = (-1 << 1) - ~((scratch3 & 66) + (scratch3 | 66));
                            cursor = step % 128;
                            if (step % 2 != 0) {
                                result.valid = true;
                            } else {
                                result.valid = false;
                            }
                            result.addKey("ChallengeInfoText");
                        }
                        // oobContinueLabel is checked with isNotEmpty, while challengeInfoText
                        // just above is checked with hasText.
                        if (!ValueUtils.isNotEmpty(authData.oobContinueLabel)) {
                            int scratch3 = stateIndex;
                            int mask3 = scratch3 & 63;
                            int merged3 = scratch3 | 63;
                            int step = (mask3 ^ merged3) + ((merged3 & mask3) << 1);
                            cursor = step % 128;
                            result.valid = false;
                            result.addKey("OobContinueLabel");
                            int step2 = stateIndex + 103;
                            cursor = step2 % 128;
                        }
                        return result;
                    }
                    case 4: {
                        // Checks the same three fields in the same order as branch 2.
                        JsonMessage result = buildBaseMessage(authData);
                        if (!ValueUtils.hasText(authData.challengeInfoText)) {
                            int step = stateIndex + 39;
                            cursor = step % 128;
                            if (step % 2 != 0) {
                                result.valid = true;
                            } else {
                                result.valid = false;
                            }
                            result.addKey("ChallengeInfoText");
                            int scratch3 = stateIndex;
                            int step2 = (scratch3 & 31) + (scratch3 | 31);
                            cursor = step2 % 128;
                        }
                        if (!ValueUtils.hasText(authData.submitAuthenticationLabel)) {
                            int scratch3 = stateIndex;
                            int step = ((scratch3 ^ 85 | scratch3 & 85) << 1) - ~-(~scratch3 & 85 | scratch3 & ~85) - 1;
                            cursor = step % 128;
                            result.valid = false;
                            result.addKey("SubmitAuthenticationLabel");
                            int scratch4 = cursor;
                            int step2 = ((scratch4 ^ 5 | scratch4 & 5) << 1) - (~scratch4 & 5 | scratch4 & ~5);
                            stateIndex = step2 % 128;
                        }
                        // Same size test as branch 2: a collection with no elements adds
                        // ChallengeSelectInfo.
                        if (authData.challengeSelectInfo.size() <= 0) {
                            int scratch3 = stateIndex;
                            int merged3 = scratch3 | 23;
                            int doubled = merged3 << 1;
                            int negated = -(~(scratch3 & 23) & merged3);
                            int step = (doubled ^ negated) + ((negated & doubled) << 1);
                            cursor = step % 128;
                            result.valid = false;
                            result.addKey("ChallengeSelectInfo");
                            int scratch4 = stateIndex;
                            int doubled2 = (scratch4 ^ 103 | scratch4 & 103) << 1;
                            int negated2 = -(~scratch4 & 103 | scratch4 & ~103);
                            int step2 = (doubled2 & negated2) + (negated2 | doubled2);
                            cursor = step2 % 128;
                        }
                        int scratch3 = stateIndex;
                        int step = (scratch3 & 27) + (scratch3 | 27);
                        cursor = step % 128;
                        return result;
                    }
                    default: {
                        // Unmatched UI types still get the full base check, so a missing
                        // transaction ID is reported whatever acsUiType holds.
                        JsonMessage result = buildBaseMessage(authData);
                        int scratch3 = cursor;
                        int mask3 = scratch3 & 83;
                        int step = mask3 - ~(scratch3 ^ 83 | mask3) - 1;
                        stateIndex = step % 128;
                        if (step % 2 == 0) {
                            throw null;
                        }
                        return result;
                    }
                }
            }
            // Reached for any indicator other than N. buildBaseMessage adds the transStatus check
            // when the indicator is exactly "Y".
            JsonMessage result = buildBaseMessage(authData);
            int scratch2 = stateIndex;
            int sum2 = (scratch2 & 95) + (scratch2 | 95);
            cursor = sum2 % 128;
            return result;
        }
        // Reached only when isValid reports false before the UI checks. The returned message then
        // carries the ChallengeCompletionInd key recorded above and none of the base-field keys.
        int scratch = stateIndex;
        int mask = scratch & 43;
        int merged = scratch ^ 43 | mask;
        // mask and merged add up to (x & 43) + (x | 43), which is stateIndex + 43; a stateIndex of
        // 1 gives cursor 44.
        int sum = (mask ^ merged) + ((merged & mask) << 1);
        cursor = sum % 128;
        if (sum % 2 != 0) {
            throw null;
        }
        return message;
    }
}
