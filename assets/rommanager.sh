#!/system/bin/sh
# Backup: hands ClockworkMod recovery this folder's extendedcommand and reboots into it.
cp /data/data/com.evrorex.su.root.tools/files/backuprom/extendedcommand /cache/recovery/extendedcommand
/data/data/com.evrorex.su.root.tools/files/backuprom/reboot
