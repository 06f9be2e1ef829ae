#!/usr/bin/env bash
# Starts the app under Robolectric (LaunchActivity first) with the stub API server, saves a PNG of
# each tab under target/start/ and prints the texts each tab shows.
set -euo pipefail
cd "$(dirname "$0")/.."
if ! command -v aapt >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
    apt-get update -qq
    DEBIAN_FRONTEND=noninteractive apt-get install -y -qq aapt android-framework-res
fi
mvn -B -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false -DtrimStackTrace=false
ls target/start/*.png
