#!/usr/bin/env bash
# Unpacks each AAR in target/aar: classes.jar to target/jars/<name>.jar, res/ to target/res/<name>/res.
# Debian's aapt reads no <id name="x"/> tag: those become <item type="id" name="x"/>.
set -e
cd "$(dirname "$0")/target"
rm -rf jars res tmp && mkdir -p jars res
for f in aar/*.aar; do
  n=$(basename "$f" .aar)
  unzip -qo "$f" classes.jar -d tmp && mv tmp/classes.jar "jars/$n.jar"
  unzip -qo "$f" 'res/*' -d "res/$n" 2>/dev/null || true
done
rm -rf tmp
# One jar of all their classes; the first copy of a duplicate entry wins.
rm -rf merged aars.jar && mkdir merged
for j in jars/*.jar; do unzip -qn "$j" -d merged; done
jar cf aars.jar -C merged . && rm -rf merged
grep -rlE '<id name=' res | xargs -r sed -i -E 's#<id name=("[^"]+")[^/]*/>#<item type="id" name=\1/>#g'
# Attributes newer than Debian's framework-res.apk are dropped.
grep -rlE 'android:lStar' res | xargs -r sed -i -E '/android:lStar/d'
