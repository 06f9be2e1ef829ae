#!/usr/bin/env bash
# Unpacks the AARs Maven copied, puts their classes on the class path and runs Debian's aapt:
# R.java for the app (and the same ids for com.velsadex.slib and the AAR packages) plus
# target/resources.ap_ for Robolectric.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FW=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar" "$T/generated-sources/r" "$T/shim"
mkdir -p "$T/aar" "$T/generated-sources/r" "$T/classes" "$T/shim/res/values"

# android:lStar (API 31) is missing from Debian's API 29 framework-res: a tiny shim declares it.
cat > "$T/shim/AndroidManifest.xml" <<'X'
<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>
X
cat > "$T/shim/res/values/attrs.xml" <<'X'
<resources><attr name="lStar" format="float"/></resources>
X
cat > "$T/shim/res/values/public.xml" <<'X'
<resources><public type="attr" name="lStar" id="0x01010647"/></resources>
X
aapt package -f -x -M "$T/shim/AndroidManifest.xml" -S "$T/shim/res" -I "$FW" -F "$T/shim/shim.apk" 2>/dev/null

RES=()
PKGS=com.velsadex.slib
for aar in "$T"/aar-files/main/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$T/aar/$name"
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && (cd "$T/classes" && unzip -q -o "../aar/$name/classes.jar" -x 'META-INF/*')
    for j in "$dir"/libs/*.jar; do [ -f "$j" ] && (j=$(realpath "$j"); cd "$T/classes" && unzip -q -o "$j" -x 'META-INF/*'); done
    if [ -d "$dir/res" ]; then
        # aapt v1 does not know the aapt2 shorthand <id name="x"/>.
        find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i -E 's#<id name="([^"]+)"\s*/>#<item name="\1" type="id"/>#g' {} +
        RES+=(-S "$dir/res")
        if [ -s "$dir/R.txt" ]; then
            pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
            PKGS="$PKGS:$pkg"
        fi
    fi
done

# AARs only the tests use (androidx.test:monitor for Robolectric) go to the test class path.
mkdir -p "$T/test-classes"
for aar in "$T"/aar-files/test/*.aar; do
    [ -f "$T/aar-files/main/$(basename "$aar")" ] && continue
    dir="$T/aar/test-$(basename "$aar" .aar)"
    mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && (cd "$T/test-classes" && unzip -q -o "../aar/$(basename "$dir")/classes.jar" -x 'META-INF/*')
done

aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml -I "$FW" -I "$T/shim/shim.apk" \
    -S src/main/res "${RES[@]}" -A src/main/assets \
    -J "$T/generated-sources/r" --extra-packages "$PKGS" \
    -F "$T/resources.ap_" 2>&1 | grep -v 'ResourceType W' || true
test -f "$T/generated-sources/r/com/velsadex/qwater/R.java"
