# Unpacks the AARs that Maven resolved into target/classes, and makes R with Debian's aapt.
set -e
mkdir -p target/r target/aar
cd target
S= P= n=0
for a in $(echo $1 | tr : ' '); do
  n=$((n+1)) d=aar/$n
  unzip -qo $a -d $d
  unzip -qo $d/classes.jar -d classes
  [ -d $d/res ] && S="$S -S $d/res"
  [ -s $d/R.txt ] && P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)"
done
aapt p -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res $S \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages ${P#:} -J r -F app.apk
javac -encoding UTF-8 -d classes $(find r -name R.java)
